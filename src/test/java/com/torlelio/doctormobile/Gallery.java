package com.torlelio.doctormobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test support: the device's picture gallery. Robolectric has no media provider; this one answers
 * MediaStore image queries (column DATA, newest first) with the files put in by add().
 */
public class Gallery extends ContentProvider {

    private static final List<String> FILES = new ArrayList<String>();
    private static boolean registered;

    /** Puts a picture file into the gallery, as the newest one. */
    public static void add(String path) {
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException("no file " + path);
        }
        if (!registered) {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            Robolectric.buildContentProvider(Gallery.class).create(info);
            registered = true;
        }
        FILES.add(0, new File(path).getAbsolutePath());
    }

    /** Empties the gallery (a new test, a new device). */
    public static void reset() {
        FILES.clear();
        registered = false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        for (String file : FILES) {
            cursor.addRow(new Object[] {file});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

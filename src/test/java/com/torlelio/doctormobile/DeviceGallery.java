package com.torlelio.doctormobile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test support: the device's picture gallery, which Robolectric has no provider for. It answers
 * MediaStore's image table (_id, _data = the file path, title, date_added), newest first, as the
 * system's media provider does for the image pickers, and takes the row a camera app is given.
 */
public class DeviceGallery extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<ContentValues>();
    private File dir;

    /**
     * Registers the gallery with this app and puts copies of the given picture files in it (a file
     * named twice gives two pictures), the last one newest.
     */
    public static DeviceGallery install(Context context, String... pictures) throws Exception {
        DeviceGallery gallery = Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
        gallery.dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        gallery.dir.mkdirs();
        for (String picture : pictures) {
            File copy = new File(gallery.dir, (gallery.rows.size() + 1) + "_" + new File(picture).getName());
            Files.copy(new File(picture).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, copy.getAbsolutePath());
            gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return gallery;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        long id = uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : -1;
        for (int i = rows.size() - 1; i >= 0; i--) {
            ContentValues row = rows.get(i);
            if (id < 0 || row.getAsLong(MediaStore.Images.Media._ID) == id) {
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    values[c] = row.get(columns[c]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /** A new picture row; without a file path it gets one in the gallery, named by its title. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = rows.size() + 1;
        row.put(MediaStore.Images.Media._ID, id);
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            row.put(MediaStore.Images.Media.DATA, new File(dir, row.getAsString(MediaStore.Images.Media.TITLE) + ".jpg").getAbsolutePath());
        }
        row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + id);
        rows.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the gallery keeps its pictures");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the gallery keeps its pictures");
    }
}

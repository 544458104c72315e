package com.torlelio.doctormobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: what a phone gives the app and Robolectric lacks. A microphone (Microphone, a
 * shadow to name in @Config) that records silence into the recorder's output file, a media
 * player that knows the
 * length of AMR-NB clips (12.2 kbit/s: a 6-byte "#!AMR\n" header, then 32-byte frames of 20 ms;
 * 0 for a missing or empty file), and a picture gallery (MediaStore images, newest first) where
 * a camera app's new picture gets a row (insert) and a file to write, and each row's file opens
 * through its content:// address.
 */
public final class DeviceMedia {

    private static final List<String> PICTURES = new ArrayList<String>();

    private DeviceMedia() {
    }

    /** Call once per Robolectric environment (test or launcher run). */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                File f = new File(String.valueOf(ReflectionHelpers.<Object>getField(source, "dataSource")));
                long frames = f.length() > 6 ? (f.length() - 6) / 32 : 0;
                return new ShadowMediaPlayer.MediaInfo((int) (frames * 20), 0);
            }
        });
        PICTURES.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Puts a picture file into the gallery, as the newest one. */
    public static void addPicture(File picture) {
        PICTURES.add(0, picture.getAbsolutePath());
    }

    /** MediaRecorder writing AMR-NB silence for as long as it ran into its output descriptor. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            if (getOutputFileDescriptor() == null) {
                return;
            }
            try {
                FileOutputStream out = new FileOutputStream(getOutputFileDescriptor());
                out.write("#!AMR\n".getBytes("US-ASCII"));
                byte[] frame = new byte[32];
                frame[0] = 0x3C; // mode 7, 12.2 kbit/s
                for (long t = started; t < System.currentTimeMillis(); t += 20) {
                    out.write(frame);
                }
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The file behind a gallery row's uri (content://media/external/images/media/N). */
    public static File fileOf(Uri uri) {
        return new File(PICTURES.get(PICTURES.size() - Integer.parseInt(uri.getLastPathSegment())));
    }

    /** The gallery: one row (_data = file path) per picture, row N being the N-th one added. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.getPathSegments().size() > 3) {
                c.addRow(new Object[]{fileOf(uri).getAbsolutePath()});
                return c;
            }
            for (String path : PICTURES) {
                c.addRow(new Object[]{path});
            }
            return c;
        }

        /** A picture's file, e.g. for android-crop's screen. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File dir = new File(getContext().getCacheDir(), "DCIM");
            dir.mkdirs();
            addPicture(new File(dir, values.getAsString(MediaStore.Images.Media.TITLE) + ".jpg"));
            return Uri.withAppendedPath(uri, String.valueOf(PICTURES.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

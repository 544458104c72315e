package com.torlelio.doctormobile.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.util.Date;

public class AppUtils {

    /**
     * dp to whole pixels, rounded: 25 dp at density 2.0 gives 50.
     */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * dp to pixels without rounding.
     */
    public static float getPixelFromDP(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenWidthHeightPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The app's own files folder on external storage (where the camera can write), or the
     * internal one when there is no external storage.
     */
    public static String getApplicationFilePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Chat media are stored per send day: <files>/media/yyyyMMdd/<content> (the caller appends
     * ".jpg" or ".amr"). The day folder is created when missing.
     */
    public static String getAvailableStoreDatePath(Context context, Date date, String content) {
        File dir = new File(getApplicationFilePath(context) + "/media/" + DateDisplay.formatDate2String(date, "yyyyMMdd"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/" + content;
    }

    /**
     * The file path behind a picked or captured image: a file:// uri gives its path, a content://
     * uri the MediaStore DATA column (null when the row has none).
     */
    public static String getPathFromMedia(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Fits width and height into max x max, keeping the ratio: (2048, 1024, 1024) gives
     * {1024, 512}. Images already within max keep their size.
     */
    public static int[] scaleWidthHeight(int width, int height, int max) {
        int longer = Math.max(width, height);
        if (longer <= max) {
            return new int[]{width, height};
        }
        double ratio = (double) max / longer;
        return new int[]{(int) Math.round(width * ratio), (int) Math.round(height * ratio)};
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

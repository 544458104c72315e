package com.torlelio.doctormobile.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * These are fixed file names, so all callers share one file per purpose.
 */
public class FilePathUtils {

    public static String getTempImagePath(Context context) {
        // The temp photo sits under the app file path, while the avatar files sit in the cache
        // dir.
        return AppUtils.getApplicationFilePath(context) + "/tmp.jpg";
    }

    public static String getAvatarCropPath(Context context) {
        return context.getCacheDir() + "/avatar.jpg";
    }

    public static String getAvatarUploadPath(Context context) {
        return context.getCacheDir() + "/avatar_upload.jpg";
    }

    public static Uri getTempImageUri(Context context) {
        File file = new File(getTempImagePath(context));
        return Uri.fromFile(file);
    }

    public static Uri getAvatarCropUri(Context context) {
        File file = new File(getAvatarCropPath(context));
        return Uri.fromFile(file);
    }

    public static Uri getAvatarUploadUri(Context context) {
        File file = new File(getAvatarUploadPath(context));
        return Uri.fromFile(file);
    }

}

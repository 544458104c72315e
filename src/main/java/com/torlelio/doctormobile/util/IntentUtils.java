/*
 * Starts the camera, the multi-photo selector and the photo preview screens.
 */
package com.torlelio.doctormobile.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torlelio.plugin.photoselector.model.PhotoModel;
import com.torlelio.plugin.photoselector.ui.PhotoPreviewActivity;
import com.torlelio.plugin.photoselector.ui.PhotoSelectorActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IntentUtils {

    /**
     * 打开摄像机的意图
     */
    public static Uri startCameraIntent(Activity context) {
        // The timestamp pattern gives a title of underscore-separated year, month, day, hour,
        // minute and second, so captures a second apart get distinct titles.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        // A MediaStore entry is inserted first so the camera writes into it through EXTRA_OUTPUT.
        Uri photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The Uri is returned because the result callback for request code 10004 needs it to find
        // the saved photo.
        context.startActivityForResult(intent, 10004);
        return photoUri;
    }

    /**
     * 启动图片选择页面的意图
     */
    public static void startGalleryIntent(Activity context, int maxUploadCount) {
        Intent intent = new Intent(context, PhotoSelectorActivity.class);
        // Caps how many photos the selector allows; its result comes back under request code
        // 10005.
        intent.putExtra("key_max", maxUploadCount);
        context.startActivityForResult(intent, 10005);
    }

    public static void startImageGalleryIntent(Activity context, ArrayList<PhotoModel> photos, int current, boolean deletable) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        bundle.putSerializable("photos", photos);
        bundle.putInt("position", current);
        // The deletable key is put only when deletable is true, with value 0; otherwise the key is
        // absent from the bundle.
        if (deletable) {
            bundle.putInt("deletable", 0);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}

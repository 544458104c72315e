package com.torlelio.doctormobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torlelio.doctormobile.YiHuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Side in pixels of an uploaded avatar.
     */
    public static final int BASE_AVATAR_SIZE = 200;

    private static final int JPEG_QUALITY = 85;

    /**
     * {width, height} of the image file, read without decoding it; {0, 0} when it is not an image.
     */
    public static int[] getImageWidthHeight(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Writes the image at src to dest as a JPEG of exactly width x height.
     */
    public static void compressImage(String srcPath, String destPath, int width, int height) {
        Bitmap bitmap = decodeSampled(srcPath, width, height);
        if (bitmap == null) {
            YiHuLog.log("ImageUtils", "cannot decode " + srcPath);
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        writeJpeg(scaled, destPath);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        bitmap.recycle();
    }

    /**
     * Writes the image at src to dest as a JPEG whose longer side is at most maxSize, keeping the
     * ratio. Used for chat images (1024).
     */
    public static void scaleImage(String srcPath, String destPath, int maxSize) {
        int[] wh = getImageWidthHeight(srcPath);
        if (wh[0] == 0 || wh[1] == 0) {
            YiHuLog.log("ImageUtils", "cannot read " + srcPath);
            return;
        }
        int[] newWH = AppUtils.scaleWidthHeight(wh[0], wh[1], maxSize);
        compressImage(srcPath, destPath, newWH[0], newWH[1]);
    }

    /**
     * Decodes with the largest power-of-two sample size that still leaves the bitmap at least
     * width x height, to keep memory low.
     */
    private static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void writeJpeg(Bitmap bitmap, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            YiHuLog.log("ImageUtils", "cannot write " + destPath + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}

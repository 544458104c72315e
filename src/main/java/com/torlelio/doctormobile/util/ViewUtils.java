/*
 * Sets a view's background drawable through whichever of the two calls the running API level
 * offers.
 */
package com.torlelio.doctormobile.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewUtils {

    /**
     * setBackground exists from API 16; older systems take setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable) {
        // API level 16 is Jelly Bean; below it only the deprecated call exists.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}

/*
 * Small view helpers: a dp-to-pixel alias and hiding the soft keyboard.
 */
package com.torlelio.doctormobile.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DisplayUtil {

    /**
     * Same as AppUtils.dip2px.
     */
    public static int dipToPixels(Context context, int dp) {
        return AppUtils.dip2px(context, dp);
    }

    public static void hideSolftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must be attached to a window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}

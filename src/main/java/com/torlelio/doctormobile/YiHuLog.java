/*
 * Debug-level logging under a fixed or given tag; String.valueOf logs a null message as "null".
 */
package com.torlelio.doctormobile;

import android.util.Log;

public class YiHuLog {

    private static final String TAG = "YiHu";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}

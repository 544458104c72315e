package com.torlelio.doctormobile.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A per-install device id. The first sync makes one (the system's ANDROID_ID when there is a
 * usable one, otherwise a random id) and keeps it in its own preferences, so it survives logout,
 * which clears the app's main preferences file.
 */
public class OpenUDIDManager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    /**
     * The ANDROID_ID that a known emulator/firmware bug gives every device.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String openUDID = null;

    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREF_KEY, null);
        if (TextUtils.isEmpty(stored)) {
            stored = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(stored) || BROKEN_ANDROID_ID.equals(stored) || stored.length() < 15) {
                stored = UUID.randomUUID().toString().replace("-", "");
            }
            prefs.edit().putString(PREF_KEY, stored).commit();
        }
        openUDID = stored;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}

/*
 * Stores per user whether patient contacts have been loaded, as a boolean in the private
 * "settings" SharedPreferences under a key built from the user id.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlelio.doctormobile.ApplicationContext;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean
public class SettingService {

    @App
    ApplicationContext applicationContext;

    public boolean isPatientContactLoaded(int userId) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A user with no stored entry counts as not loaded.
        boolean isLoaded = sharedPreferences.getBoolean(getContactLoadedId(userId), false);
        return isLoaded;
    }

    public void setPatientContactLoaded(int userId) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getContactLoadedId(userId), true);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * For example, user id 42 gives the key "ContactLoaded42".
     */
    private String getContactLoadedId(int userId) {
        return "ContactLoaded" + String.valueOf(userId);
    }

}

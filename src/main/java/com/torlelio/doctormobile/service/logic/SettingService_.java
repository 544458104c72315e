/*
 * Subclass of SettingService that sets applicationContext from ApplicationContext_.getInstance()
 * in its constructor and in rebind; getInstance_ creates a new object on every call.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;

public final class SettingService_ extends SettingService {

    private Context context_;

    private SettingService_(Context context) {
        context_ = context;
        init_();
    }

    public static SettingService_ getInstance_(Context context) {
        return new SettingService_(context);
    }

    private void init_() {
        applicationContext = ApplicationContext_.getInstance();
    }

    /**
     * Stores the new Context and runs init_ again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

/*
 * Subclass of UserService that fills applicationContext from ApplicationContext_.getInstance() in
 * its constructor and in rebind; getInstance_ builds a fresh object each call.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;

public final class UserService_ extends UserService
{
    private Context context_;

    private UserService_(Context context) {
        context_ = context;
        init_();
    }

    public static UserService_ getInstance_(Context context) {
        return new UserService_(context);
    }

    private void init_() {
        applicationContext = ApplicationContext_.getInstance();
    }

    /**
     * Replaces the stored Context and runs init_ again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

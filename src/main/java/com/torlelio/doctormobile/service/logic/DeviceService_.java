/*
 * Supplies DeviceService with applicationContext from ApplicationContext_.getInstance(), and
 * getInstance_ builds a new instance on each call.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;

public final class DeviceService_
    extends DeviceService
{
    private Context context_;

    private DeviceService_(Context context) {
        context_ = context;
        init_();
    }

    public static DeviceService_ getInstance_(Context context) {
        return new DeviceService_(context);
    }

    /**
     * init_ does not use context_, so rebind only records the new context and repeats the same
     * lookup.
     */
    private void init_() {
        applicationContext = ApplicationContext_.getInstance();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Singleton subclass of DeviceManager. On first request it creates the one instance bound to the
 * application context, then fills in its context and DeviceService; later calls return that same
 * instance.
 */
package com.torlelio.doctormobile.manager;

import android.content.Context;

import com.torlelio.doctormobile.service.logic.DeviceService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceManager_ extends DeviceManager {
    private Context context_;

    private static DeviceManager_ instance_;

    private DeviceManager_(Context context) {
        context_ = context;
    }

    public static DeviceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is set to null while the instance is created and
            // initialised, then restored unchanged afterwards.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the singleton does not keep the caller's activity
            // or other short-lived context.
            instance_ = new DeviceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        deviceService = DeviceService_.getInstance_(context_);
        context = context_;
    }
}

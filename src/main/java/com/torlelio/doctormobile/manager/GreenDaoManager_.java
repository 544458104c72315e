/*
 * Singleton subclass of GreenDaoManager. It creates the one instance on first request and injects
 * the application object and the shared LoginUserManager singleton into it.
 */
package com.torlelio.doctormobile.manager;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GreenDaoManager_ extends GreenDaoManager {
    private Context context_;

    private static GreenDaoManager_ instance_;

    private GreenDaoManager_(Context context) {
        context_ = context;
    }

    public static GreenDaoManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GreenDaoManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // The application comes from ApplicationContext_'s static instance, not from the context
        // argument. The login manager is its own singleton, so this class sees the same user as
        // every other caller.
        applicationContext = ApplicationContext_.getInstance();
        loginUserManager = LoginUserManager_.getInstance_(context_);
    }
}

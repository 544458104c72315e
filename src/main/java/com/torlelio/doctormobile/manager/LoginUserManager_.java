/*
 * Singleton subclass of LoginUserManager. It creates the one instance on first request, bound to
 * the application context, and injects the UserService singleton into it.
 */
package com.torlelio.doctormobile.manager;

import android.content.Context;

import com.torlelio.doctormobile.service.logic.UserService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginUserManager_ extends LoginUserManager {
    private Context context_;

    private static LoginUserManager_ instance_;

    private LoginUserManager_(Context context) {
        context_ = context;
    }

    public static LoginUserManager_ getInstance_(Context context) {
        if (instance_==null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so the long-lived singleton does not keep the
            // caller's own context.
            instance_ = new LoginUserManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        userService = UserService_.getInstance_(context_);
    }
}

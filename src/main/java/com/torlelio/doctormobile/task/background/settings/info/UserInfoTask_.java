/*
 * Generated subclass that gives UserInfoTask its service and context. The root context is typed as
 * Context, so any context is assigned without a check. rebind reassigns it and gets the service
 * again.
 */
package com.torlelio.doctormobile.task.background.settings.info;

import android.content.Context;

import com.torlelio.doctormobile.service.http.ConsultantService_;

public final class UserInfoTask_ extends UserInfoTask {
    private Context context_;

    private UserInfoTask_(Context context) {
        context_ = context;
        init_();
    }

    public static UserInfoTask_ getInstance_(Context context) {
        return new UserInfoTask_(context);
    }

    private void init_() {
        httpConsultantService = ConsultantService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

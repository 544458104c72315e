/*
 * Generated subclass that gives UploadAvatarTask its service and activity context. If the context
 * is not a UserInfoActivity, the context field stays null and a warning is logged. rebind repeats
 * this with a new context.
 */
package com.torlelio.doctormobile.task.background.settings.info;

import android.content.Context;
import android.util.Log;

import com.torlelio.doctormobile.activity.settings.UserInfoActivity;
import com.torlelio.doctormobile.service.http.ConsultantService_;

public final class UploadAvatarTask_ extends UploadAvatarTask {
    private Context context_;

    private UploadAvatarTask_(Context context) {
        context_ = context;
        init_();
    }

    public static UploadAvatarTask_ getInstance_(Context context) {
        return new UploadAvatarTask_(context);
    }

    private void init_() {
        // A ConsultantService instance is obtained on every init, so rebind gets a fresh one as
        // well.
        consultantService = ConsultantService_.getInstance_(context_);
        if (context_ instanceof UserInfoActivity) {
            context = ((UserInfoActivity) context_);
        } else {
            Log.w("UploadAvatarTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext UserInfoActivity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

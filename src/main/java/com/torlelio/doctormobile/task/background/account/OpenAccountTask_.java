/*
 * Builds an OpenAccountTask from a Context. It creates two account service instances, sets the
 * screen field only for an OpenAccountListActivity Context, and then runs the base init hook.
 * rebind redoes all of it for another Context.
 */
package com.torlelio.doctormobile.task.background.account;

import android.content.Context;
import android.util.Log;

import com.torlelio.doctormobile.activity.account.OpenAccountListActivity;
import com.torlelio.doctormobile.service.http.AccountService_;

public final class OpenAccountTask_ extends OpenAccountTask {
    private Context context_;

    private OpenAccountTask_(Context context) {
        context_ = context;
        init_();
    }

    public static OpenAccountTask_ getInstance_(Context context) {
        return new OpenAccountTask_(context);
    }

    private void init_() {
        httpAccountServiceForList = AccountService_.getInstance_(context_);
        httpAccountServiceForSum = AccountService_.getInstance_(context_);
        if (context_ instanceof OpenAccountListActivity) {
            context = ((OpenAccountListActivity) context_);
        } else {
            Log.w("OpenAccountTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext OpenAccountListActivity won't be populated");
        }
        // This runs last so the reply handler built in init captures the screen field that was
        // just set.
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Builds a ClosedAccountTask from a Context. It creates the account service and sets the screen
 * field only when the Context is a ClosedAccountListActivity. rebind repeats this wiring for
 * another Context.
 */
package com.torlelio.doctormobile.task.background.account;

import android.content.Context;
import android.util.Log;

import com.torlelio.doctormobile.activity.account.ClosedAccountListActivity;
import com.torlelio.doctormobile.service.http.AccountService_;

public final class ClosedAccountTask_ extends ClosedAccountTask {
    private Context context_;

    private ClosedAccountTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ClosedAccountTask_ getInstance_(Context context) {
        return new ClosedAccountTask_(context);
    }

    private void init_() {
        httpAccountService = AccountService_.getInstance_(context_);
        // Any other Context leaves the screen field unset and logs a warning naming the Context
        // class.
        if (context_ instanceof ClosedAccountListActivity) {
            context = ((ClosedAccountListActivity) context_);
        } else {
            Log.w("ClosedAccountTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext ClosedAccountListActivity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

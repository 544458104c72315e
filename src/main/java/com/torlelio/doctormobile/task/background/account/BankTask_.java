/*
 * Builds a BankTask from a Context, wiring a consultant service and, only when the Context is a
 * MyBankActivity, the screen reference. rebind reruns the same wiring for a new Context.
 */
package com.torlelio.doctormobile.task.background.account;

import android.content.Context;
import android.util.Log;

import com.torlelio.doctormobile.activity.account.MyBankActivity;
import com.torlelio.doctormobile.service.http.ConsultantService_;

public final class BankTask_ extends BankTask {
    private Context context_;

    private BankTask_(Context context) {
        context_ = context;
        init_();
    }

    public static BankTask_ getInstance_(Context context) {
        return new BankTask_(context);
    }

    private void init_() {
        httpConsultantService = ConsultantService_.getInstance_(context_);
        // With any other Context the screen field stays unset, so reply handlers would have no
        // screen to report to; a warning is logged instead.
        if (context_ instanceof MyBankActivity) {
            context = ((MyBankActivity) context_);
        } else {
            Log.w("BankTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext MyBankActivity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Creates a ForceInitTask for a context by filling the HTTP and logic customer services, the
 * setting service and the login user manager, and then the root context. rebind repeats the same
 * setup with a new context.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;

import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.service.http.CustomerService_;
import com.torlelio.doctormobile.service.logic.SettingService_;

public final class ForceInitTask_
    extends ForceInitTask
{

    private Context context_;

    private ForceInitTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ForceInitTask_ getInstance_(Context context) {
        return new ForceInitTask_(context);
    }

    private void init_() {
        httpCustomerService = CustomerService_.getInstance_(context_);
        logicCustomerService = com.torlelio.doctormobile.service.logic.CustomerService_.getInstance_(context_);
        logicSettingService = SettingService_.getInstance_(context_);
        loginUserManager = LoginUserManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Builds InitTask instances with their dependencies filled in. getInstance_ always makes a new
 * object, and both the constructor and rebind run init_, which fetches each service and the user
 * manager for the given context and copies that context into the base field.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;

import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.service.http.CustomerService_;
import com.torlelio.doctormobile.service.logic.SettingService_;

public final class InitTask_ extends InitTask {
    private Context context_;

    private InitTask_(Context context) {
        context_ = context;
        init_();
    }

    public static InitTask_ getInstance_(Context context) {
        return new InitTask_(context);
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

/*
 * Wires an AccountService by hand: getInstance_ returns a new instance on every call. init_ fills
 * in the application context, device manager and request context that the base class reads.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class AccountService_
    extends AccountService
{

    private Context context_;

    private AccountService_(Context context) {
        context_ = context;
        init_();
    }

    public static AccountService_ getInstance_(Context context) {
        return new AccountService_(context);
    }

    private void init_() {
        appContext = ApplicationContext_.getInstance();
        deviceManager = DeviceManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Switching the context changes which context later requests are tagged with, and so which
     * cancelRequest call can stop them.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

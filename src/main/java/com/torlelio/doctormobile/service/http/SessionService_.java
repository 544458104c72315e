/*
 * Wires a SessionService to its dependencies. Each getInstance_ call creates a new instance, and
 * init_ fills the inherited appContext, deviceManager and context fields from the given context.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class SessionService_
    extends SessionService
{
    private Context context_;

    private SessionService_(Context context) {
        context_ = context;
        init_();
    }

    public static SessionService_ getInstance_(Context context) {
        return new SessionService_(context);
    }

    private void init_() {
        appContext = ApplicationContext_.getInstance();
        deviceManager = DeviceManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Stores the new context and reruns init_, so deviceManager is looked up again with that
     * context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

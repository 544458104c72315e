/*
 * Wires a plain BaseHttpService by hand: getInstance_ creates a new instance per call. init_ sets
 * the application context, device manager and the context that tags requests.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class BaseHttpService_
    extends BaseHttpService
{

    private Context context_;

    private BaseHttpService_(Context context) {
        context_ = context;
        init_();
    }

    public static BaseHttpService_ getInstance_(Context context) {
        return new BaseHttpService_(context);
    }

    private void init_() {
        appContext = ApplicationContext_.getInstance();
        deviceManager = DeviceManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * After rebind, requests sent from then on carry the new context, and cancelRequest must be
     * given that context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

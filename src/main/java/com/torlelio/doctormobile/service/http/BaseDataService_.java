/*
 * Wires a BaseDataService by hand: each getInstance_ call returns a new instance. init_ sets the
 * application context, device manager and request context the base class relies on.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class BaseDataService_
    extends BaseDataService
{

    private Context context_;

    private BaseDataService_(Context context) {
        context_ = context;
        init_();
    }

    public static BaseDataService_ getInstance_(Context context) {
        return new BaseDataService_(context);
    }

    private void init_() {
        appContext = ApplicationContext_.getInstance();
        deviceManager = DeviceManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rebinding reruns init_, so later requests use, and can be cancelled through, the new
     * context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

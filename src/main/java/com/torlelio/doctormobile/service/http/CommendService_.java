/*
 * Wires a CommendService by hand: each getInstance_ call returns a new instance. init_ sets the
 * application context, device manager and request context the base class reads.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class CommendService_
    extends CommendService
{

    private Context context_;

    private CommendService_(Context context) {
        context_ = context;
        init_();
    }

    public static CommendService_ getInstance_(Context context) {
        return new CommendService_(context);
    }

    private void init_() {
        appContext = ApplicationContext_.getInstance();
        deviceManager = DeviceManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rerunning init_ here makes later requests use the new context for tagging and cancellation.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

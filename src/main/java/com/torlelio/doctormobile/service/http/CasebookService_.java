/*
 * Wires a CasebookService by hand: getInstance_ builds a new instance each time. init_ supplies
 * the application context, device manager and request context used by the base class.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class CasebookService_
    extends CasebookService
{

    private Context context_;

    private CasebookService_(Context context) {
        context_ = context;
        init_();
    }

    public static CasebookService_ getInstance_(Context context) {
        return new CasebookService_(context);
    }

    private void init_() {
        appContext = ApplicationContext_.getInstance();
        deviceManager = DeviceManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rebinding points future requests at the new context, so cancelRequest must then be called
     * with it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

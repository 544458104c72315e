/*
 * Builds a CertStatusTask for a given Context by filling its consultant service and context;
 * getInstance_ creates a new task on each call, and rebind refills both for another Context.
 */
package com.torlelio.doctormobile.task.background.cert;

import android.content.Context;

import com.torlelio.doctormobile.service.http.ConsultantService_;

public final class CertStatusTask_ extends CertStatusTask {
    private Context context_;

    private CertStatusTask_(Context context) {
        context_ = context;
        init_();
    }

    public static CertStatusTask_ getInstance_(Context context) {
        return new CertStatusTask_(context);
    }

    private void init_() {
        consultantService = ConsultantService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

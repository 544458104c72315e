/*
 * Fills the fields UploadCertTask leaves for injection (the progress tip string, the consultant
 * service and the context) from a given Context; getInstance_ builds a new task on each call, and
 * rebind repeats the filling for another Context.
 */
package com.torlelio.doctormobile.task.background.cert;

import android.content.Context;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.service.http.ConsultantService_;

public final class UploadCertTask_ extends UploadCertTask {
    private Context context_;

    private UploadCertTask_(Context context) {
        context_ = context;
        init_();
    }

    public static UploadCertTask_ getInstance_(Context context) {
        return new UploadCertTask_(context);
    }

    private void init_() {
        TIP_CERT_UPLOAD = context_.getResources().getString(R.string.tip_cert_upload);
        httpConsultantService = ConsultantService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

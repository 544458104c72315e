/*
 * Fills the fields CreateCasebookTask leaves for injection (the progress tip string, the casebook
 * service and the context) from a given Context; getInstance_ builds a new task on each call, and
 * rebind repeats the filling for another Context.
 */
package com.torlelio.doctormobile.task.background.casebook;

import android.content.Context;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.service.http.CasebookService_;

public final class CreateCasebookTask_ extends CreateCasebookTask {
    private Context context_;

    private CreateCasebookTask_(Context context) {
        context_ = context;
        init_();
    }

    public static CreateCasebookTask_ getInstance_(Context context) {
        return new CreateCasebookTask_(context);
    }

    private void init_() {
        TIP_CERT_UPLOAD = context_.getResources().getString(R.string.tip_cert_upload);
        casebookService = CasebookService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

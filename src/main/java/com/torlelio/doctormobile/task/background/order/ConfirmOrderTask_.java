/*
 * Creates a ConfirmOrderTask for a Context and fills its fields in init_: the progress tip string
 * read from the Context's resources, appointmentService, and context. rebind reruns init_, so the
 * string and the service are fetched again for the new Context.
 */
package com.torlelio.doctormobile.task.background.order;

import android.content.Context;
import android.content.res.Resources;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.service.http.AppointmentService_;

public final class ConfirmOrderTask_
    extends ConfirmOrderTask
{

    private Context context_;

    private ConfirmOrderTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ConfirmOrderTask_ getInstance_(Context context) {
        return new ConfirmOrderTask_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        TIP_CERT_UPLOAD = resources_.getString(R.string.tip_cert_upload);
        appointmentService = AppointmentService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

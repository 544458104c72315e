/*
 * Creates a MassTask for a Context and fills its fields in init_: the upload tip string from the
 * Context's resources, casebookService, massService and context itself. rebind reruns init_, so
 * the string and both services are fetched again for the new Context.
 */
package com.torlelio.doctormobile.task.background.mass;

import android.content.Context;
import android.content.res.Resources;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.service.http.CasebookService_;
import com.torlelio.doctormobile.service.http.MassService_;

public final class MassTask_
    extends MassTask
{

    private Context context_;

    private MassTask_(Context context) {
        context_ = context;
        init_();
    }

    public static MassTask_ getInstance_(Context context) {
        return new MassTask_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        TIP_CERT_UPLOAD = resources_.getString(R.string.tip_cert_upload);
        casebookService = CasebookService_.getInstance_(context_);
        massService = MassService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

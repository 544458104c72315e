/*
 * Subclass of RegDetailInfoTask that fills its injected members. init_ registers with
 * OnViewChangedNotifier, reads the black color, obtains a ConsultantService_ and casts the context
 * to the detail activity, and onViewChanged later looks up the five views. Until that callback
 * runs the view fields are null, so the choice and save methods must wait for it.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.RegDetailInfoActivity;
import com.torlelio.doctormobile.service.http.ConsultantService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegDetailInfoTask_
    extends RegDetailInfoTask
    implements OnViewChangedListener
{

    private Context context_;

    private RegDetailInfoTask_(Context context) {
        context_ = context;
        init_();
    }

    public static RegDetailInfoTask_ getInstance_(Context context) {
        return new RegDetailInfoTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        BLACK_COLOR = context_.getResources().getColor(R.color.black);
        httpConsultantService = ConsultantService_.getInstance_(context_);
        // Another context type leaves context as it was and only logs a warning.
        if (context_ instanceof RegDetailInfoActivity) {
            context = ((RegDetailInfoActivity) context_);
        } else {
            Log.w("RegDetailInfoTask_", ("Due to Context class "+ context_.getClass().getSimpleName()+", the @RootContext RegDetailInfoActivity won't be populated"));
        }
    }

    /**
     * Reruns init_ for a new context, registering again; the views keep their old values until the
     * next onViewChanged.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        etInviteCode = ((EditText) hasViews.findViewById(R.id.etInviteCode));
        tvHospital = ((TextView) hasViews.findViewById(R.id.tvHospital));
        tvDept = ((TextView) hasViews.findViewById(R.id.tvDept));
        etUserName = ((EditText) hasViews.findViewById(R.id.etUserName));
    }

}

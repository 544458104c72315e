/*
 * Generated subclass for FirstFreeServiceTask. It always wires ConsultantService from the Context,
 * but it assigns the activity-typed root context only when the Context is a
 * ConsultSettingsActivity.
 */
package com.torlelio.doctormobile.task.background.settings.consult;

import android.content.Context;
import android.util.Log;

import com.torlelio.doctormobile.activity.settings.consult.ConsultSettingsActivity;
import com.torlelio.doctormobile.service.http.ConsultantService_;

public final class FirstFreeServiceTask_ extends FirstFreeServiceTask {
    private Context context_;

    private FirstFreeServiceTask_(Context context) {
        context_ = context;
        init_();
    }

    public static FirstFreeServiceTask_ getInstance_(Context context) {
        return new FirstFreeServiceTask_(context);
    }

    private void init_() {
        httpConsultantService = ConsultantService_.getInstance_(context_);
        // For any other Context the field keeps its previous value, null on first creation, and
        // only a warning is logged. A later handler callback would then have no activity to
        // update.
        if (context_ instanceof ConsultSettingsActivity) {
            context = ((ConsultSettingsActivity) context_);
        } else {
            Log.w("FirstFreeServiceTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext ConsultSettingsActivity won't be populated");
        }
    }

    /**
     * Sets the new Context and reruns init_. A non-activity Context leaves the earlier activity
     * reference in place.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

/*
 * Generated subclass for ConsultQuestionLimitTask. Every getInstance_ call builds a new object,
 * and init_ fills httpConsultantService and context from the given Context.
 */
package com.torlelio.doctormobile.task.background.settings.consult;

import android.content.Context;

import com.torlelio.doctormobile.service.http.ConsultantService_;

public final class ConsultQuestionLimitTask_ extends ConsultQuestionLimitTask {
    private Context context_;

    private ConsultQuestionLimitTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ConsultQuestionLimitTask_ getInstance_(Context context) {
        return new ConsultQuestionLimitTask_(context);
    }

    private void init_() {
        httpConsultantService = ConsultantService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Stores the new Context and reruns init_, so both injected fields follow it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

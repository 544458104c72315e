/*
 * Sends a new consultation time limit through ConsultantService. On success it posts
 * SetTimeLimitEvent with the requested limit.
 */
package com.torlelio.doctormobile.task.background.settings.consult;

import android.content.Context;

import com.torlelio.doctormobile.event.SetTimeLimitEvent;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class ConsultTimeLimitTask {

    @Bean
    protected ConsultantService httpConsultantService;

    @RootContext
    protected Context context;

    /**
     * The posted limit is the one passed in, captured as final, not a value parsed from the
     * response. The handler must be set before modifyTimeLimit.
     */
    public void saveTimeLimit(final int limit) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new SetTimeLimitEvent(limit));
            }
        });
        httpConsultantService.modifyTimeLimit(limit);
    }


}

/*
 * Sends a new consultation fee through ConsultantService. On success it posts SetConsultFeeEvent
 * carrying the fee that was sent.
 */
package com.torlelio.doctormobile.task.background.settings.consult;

import android.content.Context;

import com.torlelio.doctormobile.event.SetConsultFeeEvent;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class ConsultFeeSettingTask {

    /**
     * The service is assigned by the generated subclass. It is protected so that subclass can set
     * it.
     */
    @Bean
    protected ConsultantService httpConsultantService;

    @RootContext
    protected Context context;

    /**
     * fee is final so the anonymous handler can echo it in the event. This uses the one-argument
     * handler constructor, unlike the phone and plus tasks.
     */
    public void saveConsultFee(final int fee) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new SetConsultFeeEvent(fee));
            }
        });
        httpConsultantService.modifyConsultFee(fee);
    }

}

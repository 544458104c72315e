/*
 * Fetches the certificate status and posts it on the default EventBus as a CertStatusReceivedEvent
 * carrying the status code and the reason.
 */
package com.torlelio.doctormobile.task.background.cert;

import android.content.Context;

import com.torlelio.doctormobile.event.CertStatusReceivedEvent;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class CertStatusTask {
    @RootContext
    Context context;

    @Bean
    public ConsultantService consultantService;

    public void getCertStatus() {

        consultantService.setResponseHandler(new JsonHttpResponseHandler(context, false, true) {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject item = result.optJSONObject("item");
                // A response without an "item" object still posts an event: the empty object makes
                // optInt give 0 and optString give an empty string.
                if (item == null) {
                    item = new JSONObject();
                }
                EventBus.getDefault().post(new CertStatusReceivedEvent(item.optInt("status"), item.optString("reason")));
            }
        });
        consultantService.getCertStatus();
    }
}

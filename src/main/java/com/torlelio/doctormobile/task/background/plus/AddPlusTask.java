/*
 * Sends a new "plus" entry for a patient through PlusService. On success it posts
 * AddPlusSuccessEvent carrying the reply's "item" string.
 */
package com.torlelio.doctormobile.task.background.plus;

import android.content.Context;

import com.torlelio.doctormobile.event.AddPlusSuccessEvent;
import com.torlelio.doctormobile.service.http.PlusService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class AddPlusTask {
    @Bean
    PlusService plusService;

    @RootContext
    Context context;

    /**
     * The patient id, doctor id, content and time are forwarded unchanged. The handler is
     * installed first so the reply reaches it.
     */
    public void addPlus(int patientUserId, String doctorId, String content, long time) {
        plusService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // optString returns its default instead of null when "item" is absent, so the
                // event always gets a string.
                EventBus.getDefault().post(new AddPlusSuccessEvent(response.optString("item")));
            }
        });

        plusService.addPlus(patientUserId, doctorId, content, time);
    }

}

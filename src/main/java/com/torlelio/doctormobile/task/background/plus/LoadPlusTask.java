/*
 * Fetches a page of plus entries through PlusService. It hands the parsed list straight to the
 * root context, which is cast to PlusListActivity, rather than posting an event.
 */
package com.torlelio.doctormobile.task.background.plus;

import android.content.Context;

import com.torlelio.doctormobile.activity.plus.PlusListActivity;
import com.torlelio.doctormobile.model.Plus;
import com.torlelio.doctormobile.service.http.PlusService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class LoadPlusTask {
    @Bean
    PlusService plusService;

    @RootContext
    Context context;


    /**
     * time and pageSize are forwarded as the paging arguments. The task must be created with a
     * PlusListActivity, or the cast in onSuccess throws ClassCastException.
     */
    public void getPlusList(long time, int pageSize) {
        plusService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                ((PlusListActivity) context).updatePlusList(Plus.fromWebJson(response.optJSONArray("list")));
            }
        });

        plusService.getPlusList(time, pageSize);
    }
}

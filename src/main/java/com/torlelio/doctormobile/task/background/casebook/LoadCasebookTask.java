/*
 * Loads a page of a customer's casebooks and deletes a casebook through CasebookService. Each
 * success is handed to the context cast to CustomerCaseBookListActivity, so the context must be
 * one. Each method sets its response handler on the service before starting the request.
 */
package com.torlelio.doctormobile.task.background.casebook;

import android.content.Context;

import com.torlelio.doctormobile.activity.casebook.CustomerCaseBookListActivity;
import com.torlelio.doctormobile.model.Casebook;
import com.torlelio.doctormobile.service.http.CasebookService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class LoadCasebookTask {
    @RootContext
    protected Context context;

    @Bean
    CasebookService casebookService;

    /**
     * start and count are passed through unchanged. The response's "list" array goes to
     * Casebook.fromWebJson, and a missing array reaches it as null from optJSONArray.
     */
    public void loadCasebookList(int customerId, long start, int count) {
        casebookService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject result) {
                ((CustomerCaseBookListActivity) context).updateCasebookList(Casebook.fromWebJson(result.optJSONArray("list")));
            }
        });
        casebookService.loadCasebookList(customerId, start, count);
    }

    public void deleteCasebook(String casebookId) {
        casebookService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject result) {
                ((CustomerCaseBookListActivity) context).updateListByDeleted();
            }
        });
        casebookService.deleteCasebook(casebookId);
    }
}

/*
 * Builds a LoadCasebookTask for a given Context by filling its casebook service and context;
 * getInstance_ returns a new task on each call, and rebind refills both for another Context.
 */
package com.torlelio.doctormobile.task.background.casebook;

import android.content.Context;

import com.torlelio.doctormobile.service.http.CasebookService_;

public final class LoadCasebookTask_ extends LoadCasebookTask {
    private Context context_;

    private LoadCasebookTask_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadCasebookTask_ getInstance_(Context context) {
        return new LoadCasebookTask_(context);
    }

    private void init_() {
        casebookService = CasebookService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

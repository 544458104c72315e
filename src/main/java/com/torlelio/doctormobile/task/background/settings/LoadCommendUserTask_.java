/*
 * Generated subclass for LoadCommendUserTask. Every getInstance_ call returns a new object whose
 * commendService and context are set by init_ from the given Context.
 */
package com.torlelio.doctormobile.task.background.settings;

import android.content.Context;

import com.torlelio.doctormobile.service.http.CommendService_;

public final class LoadCommendUserTask_ extends LoadCommendUserTask {
    private Context context_;

    private LoadCommendUserTask_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadCommendUserTask_ getInstance_(Context context) {
        return new LoadCommendUserTask_(context);
    }

    private void init_() {
        commendService = CommendService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Points the task at a new Context and re-runs init_, so the service and the inherited context
     * are re-derived.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

/*
 * Creates a LoadFollowUpListTask for a Context and fills its followUpService and context fields in
 * init_. rebind reruns init_, so switching Context also switches to that Context's follow-up
 * service.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;

import com.torlelio.doctormobile.service.http.FollowUpService_;

public final class LoadFollowUpListTask_
    extends LoadFollowUpListTask
{

    private Context context_;

    private LoadFollowUpListTask_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadFollowUpListTask_ getInstance_(Context context) {
        return new LoadFollowUpListTask_(context);
    }

    private void init_() {
        followUpService = FollowUpService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

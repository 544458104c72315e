/*
 * Builds a FollowUpTask tied to a Context by filling its followUpService and context fields in
 * init_. Both the constructor and rebind run init_, so a rebind also fetches the service for the
 * new Context.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;

import com.torlelio.doctormobile.service.http.FollowUpService_;

public final class FollowUpTask_
    extends FollowUpTask
{

    private Context context_;

    private FollowUpTask_(Context context) {
        context_ = context;
        init_();
    }

    public static FollowUpTask_ getInstance_(Context context) {
        return new FollowUpTask_(context);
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

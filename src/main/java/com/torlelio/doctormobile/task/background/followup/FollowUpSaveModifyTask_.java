/*
 * Sets up FollowUpSaveModifyTask with its context and a FollowUpService_ built from that context.
 * rebind swaps in a new context and builds a fresh service.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;

import com.torlelio.doctormobile.service.http.FollowUpService_;

public final class FollowUpSaveModifyTask_
    extends FollowUpSaveModifyTask
{

    private Context context_;

    private FollowUpSaveModifyTask_(Context context) {
        context_ = context;
        init_();
    }

    public static FollowUpSaveModifyTask_ getInstance_(Context context) {
        return new FollowUpSaveModifyTask_(context);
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

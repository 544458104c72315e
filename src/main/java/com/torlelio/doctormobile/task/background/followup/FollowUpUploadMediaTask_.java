/*
 * Creates a FollowUpUploadMediaTask for a Context and fills its httpFollowUpService and context
 * fields in init_. rebind reruns init_, so a new Context also brings a new service from
 * FollowUpService_.getInstance_.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;

import com.torlelio.doctormobile.service.http.FollowUpService_;

public final class FollowUpUploadMediaTask_
    extends FollowUpUploadMediaTask
{

    private Context context_;

    private FollowUpUploadMediaTask_(Context context) {
        context_ = context;
        init_();
    }

    public static FollowUpUploadMediaTask_ getInstance_(Context context) {
        return new FollowUpUploadMediaTask_(context);
    }

    private void init_() {
        httpFollowUpService = FollowUpService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

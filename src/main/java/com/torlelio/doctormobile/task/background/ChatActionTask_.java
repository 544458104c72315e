/*
 * Creates a ChatActionTask for a context by filling both session services from their factories and
 * setting the root context. rebind repeats this, so all three fields then refer to the new
 * context.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;

import com.torlelio.doctormobile.service.logic.SessionService_;

public final class ChatActionTask_
    extends ChatActionTask
{

    private Context context_;

    private ChatActionTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ChatActionTask_ getInstance_(Context context) {
        return new ChatActionTask_(context);
    }

    private void init_() {
        logicSessionService = SessionService_.getInstance_(context_);
        httpSessionService = com.torlelio.doctormobile.service.http.SessionService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

/*
 * Creates and wires the single SendMessageTask instance. The first getInstance_ call builds it
 * with the application context rather than the caller's context. init_ then assigns both session
 * services and the context before calling init, which needs them to register the response handler.
 * The view-change notifier is set to null during construction and restored afterwards.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;

import com.torlelio.doctormobile.service.logic.SessionService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendMessageTask_ extends SendMessageTask {
    private Context context_;
    private static SendMessageTask_ instance_;


    private SendMessageTask_(Context context) {
        this.context_ = context;
    }

    public static SendMessageTask_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SendMessageTask_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        logicSessionService = SessionService_.getInstance_(context_);
        httpSessionService = com.torlelio.doctormobile.service.http.SessionService_.getInstance_(context_);
        context = context_;
        init();
    }
}

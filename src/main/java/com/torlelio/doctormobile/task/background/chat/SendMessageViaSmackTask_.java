/*
 * Supplies the single shared SendMessageViaSmackTask instance. On the first getInstance_ call it
 * builds the object around the application context, fills the injected service fields from their
 * own singletons, sets context, and runs init(). Later calls return that same instance.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;

import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.service.http.MediaService_;
import com.torlelio.doctormobile.service.logic.SessionService_;
import com.torlelio.doctormobile.service.logic.UserService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendMessageViaSmackTask_
    extends SendMessageViaSmackTask
{

    private static SendMessageViaSmackTask_ instance_;
    private Context context_;

    private SendMessageViaSmackTask_(Context context) {
        context_ = context;
    }

    public static SendMessageViaSmackTask_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set aside while the instance is built and restored
            // afterward, so construction does not report to whatever view was being set up at the
            // time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept so the long-lived singleton does not hold on to a
            // short-lived Activity.
            instance_ = new SendMessageViaSmackTask_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mediaService = MediaService_.getInstance_(context_);
        sessionService = SessionService_.getInstance_(context_);
        userManager = LoginUserManager_.getInstance_(context_);
        userService = UserService_.getInstance_(context_);
        // context must be assigned before init(), because init() reads preferences and registers
        // the receiver through it.
        context = context_;
        init();
    }

}

/*
 * Keeps the single ReceiveMessageTask for the process. The first getInstance_ call builds it on
 * the application context, fills in all four service and manager beans and runs init, which
 * registers the message receiver. Later calls return the same object whatever Context they pass.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;

import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.service.logic.CustomerService_;
import com.torlelio.doctormobile.service.logic.SessionService_;
import com.torlelio.doctormobile.service.logic.UserService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceiveMessageTask_
    extends ReceiveMessageTask
{

    private static ReceiveMessageTask_ instance_;
    private Context context_;

    private ReceiveMessageTask_(Context context) {
        context_ = context;
    }

    public static ReceiveMessageTask_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is detached while the singleton is built, so the singleton
            // never registers for view changes. The previous notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ReceiveMessageTask_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        userManager = LoginUserManager_.getInstance_(context_);
        sessionService = SessionService_.getInstance_(context_);
        customerService = CustomerService_.getInstance_(context_);
        userService = UserService_.getInstance_(context_);
        // context must be set before init(), because init registers the receiver on it.
        context = context_;
        init();
    }
}

/*
 * Keeps the single ReceiveConflictMessageTask for the process. The first getInstance_ call builds
 * it on the application context, fills in both beans and runs init, which registers the broadcast
 * receiver. Later calls return the same object and ignore their Context argument.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;

import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.service.logic.UserService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceiveConflictMessageTask_
    extends ReceiveConflictMessageTask
{

    private static ReceiveConflictMessageTask_ instance_;
    private Context context_;

    private ReceiveConflictMessageTask_(Context context) {
        context_ = context;
    }

    public static ReceiveConflictMessageTask_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is detached while the singleton is built, so it does not
            // register for view changes, and is then put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ReceiveConflictMessageTask_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        userManager = LoginUserManager_.getInstance_(context_);
        userService = UserService_.getInstance_(context_);
        // context must be set before init(), because init registers the receiver on it.
        context = context_;
        init();
    }
}

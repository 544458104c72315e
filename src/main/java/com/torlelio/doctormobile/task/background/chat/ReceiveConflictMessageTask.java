/*
 * Runs as an app-wide singleton that listens for the in-app conflict broadcast and then clears the
 * logged-in state. It logs out through both the user service and the user manager, clears the
 * cookie, closes the XMPP connection, turns push off and finally posts a SmackConflictEvent on the
 * default EventBus. The receiver is registered once, in init. init runs only after the context and
 * both beans have been injected, because the handler uses all of them.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.igexin.sdk.PushManager;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.event.SmackConflictEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.service.logic.UserService;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ReceiveConflictMessageTask {

    @RootContext
    Context context;

    @Bean
    LoginUserManager userManager;

    @Bean
    UserService userService;

    private ConflictMessageReceiver conflictMessageReceiver;

    /**
     * Needs the injected context, so it runs after injection rather than in a constructor.
     */
    @AfterInject
    void init() {
        conflictMessageReceiver = new ConflictMessageReceiver();
        IntentFilter conflictIntentFilter = new IntentFilter("com.torlelio.doctormobile.message.in.conflict");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from
            // within this app. Older versions have no such flag, so the two-argument form is used.
            context.registerReceiver(conflictMessageReceiver, conflictIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(conflictMessageReceiver, conflictIntentFilter);
        }
    }


    private class ConflictMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            userService.logout();
            userManager.logout();
            ApplicationContext.clearCookie();
            XmppConnection.closeConnection();
            PushManager.getInstance().turnOffPush(context);
            // Posted last, so subscribers see the logout, cookie clear and closed connection
            // already in place.
            EventBus.getDefault().post(new SmackConflictEvent());
        }
    }
}

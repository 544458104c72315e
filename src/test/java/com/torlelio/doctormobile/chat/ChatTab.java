package com.torlelio.doctormobile.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.fragment.ChatFragment_;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: logs a seeded doctor in from the login screen and reaches the main screen's chat tab. */
final class ChatTab {

    final ActivityController<MainTabActivity_> controller;
    final MainTabActivity_ main;

    private ChatTab(ActivityController<MainTabActivity_> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    static ChatTab login(String mobile, String password) throws Exception {
        StandIns.reset();
        final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        final ChatTab tab = new ChatTab(Robolectric.buildActivity(MainTabActivity_.class,
                shadowOf(login).getNextStartedActivity()).setup());
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                startServices();
                return tab.fragment() != null && XmppConnection.getConnection().isAuthenticated();
            }
        });
        return tab;
    }

    ChatFragment_ fragment() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.layoutTabContent);
        return f instanceof ChatFragment_ && f.getView() != null ? (ChatFragment_) f : null;
    }

    /** Creates and shows the activity that the given one started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static void startServices() throws Exception {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()),
                    service).create().startCommand(0, 1);
        }
    }
}

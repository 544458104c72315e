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
import com.torlelio.doctormobile.fragment.ChatFragment;
import com.torlelio.doctormobile.fragment.ChatFragment_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Test support: logs a seeded doctor in from the login screen and reaches the main screen's chat tab. */
final class ChatTab {

    final ActivityController<MainTabActivity_> controller;
    final MainTabActivity_ main;

    private ChatTab(ActivityController<MainTabActivity_> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    /**
     * Every XMPP connection opened in this JVM, whatever Robolectric sandbox (class loader) opened
     * it: a left-over one would reconnect and fight the next test's login for the same resource.
     */
    @SuppressWarnings("unchecked")
    private static final List<Object> CONNECTIONS = (List<Object>) System.getProperties().computeIfAbsent(
            "test.xmpp.connections", k -> Collections.synchronizedList(new ArrayList<Object>()));

    static {
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
            public void connectionCreated(Connection connection) {
                CONNECTIONS.add(connection);
            }
        });
    }

    /**
     * The app's static state from an earlier test of this JVM (AndroidAnnotations singletons, the
     * event bus, its XMPP connections) is dropped, as a new process would start without it.
     */
    private static void freshProcess() throws Exception {
        synchronized (CONNECTIONS) {
            for (Object c : CONNECTIONS) {
                c.getClass().getMethod("disconnect").invoke(c);
            }
            CONNECTIONS.clear();
        }
        String[] singletons = {"manager.GreenDaoManager_", "manager.LoginUserManager_", "manager.DeviceManager_",
            "manager.ImageLoaderManager_", "task.background.chat.SendMessageViaSmackTask_",
            "task.background.chat.ReceiveConflictMessageTask_", "task.background.chat.ReceiveMessageTask_"};
        for (String s : singletons) {
            ReflectionHelpers.setStaticField(Class.forName("com.torlelio.doctormobile." + s), "instance_", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        XmppConnection.closeConnection();
        ChatFragment.APPO_TIP_COUNT = 0;
    }

    static ChatTab login(String mobile, String password) throws Exception {
        freshProcess();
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

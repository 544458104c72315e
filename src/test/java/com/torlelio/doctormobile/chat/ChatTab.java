package com.torlelio.doctormobile.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.fragment.ChatFragment_;
import com.torlelio.doctormobile.maintab.MainScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: a seeded doctor signed in, on the main screen's chat tab. */
final class ChatTab {

    final ActivityController<MainTabActivity_> controller;
    final MainTabActivity_ main;

    private ChatTab(ActivityController<MainTabActivity_> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    /** Signs in against fresh stand-ins; the services the main screen asks for start, as the system does. */
    static ChatTab login(String mobile, String password) throws Exception {
        MainScreen.freshProcess();
        ChatTab tab = new ChatTab(MainScreen.signIn(mobile, password));
        startServices();
        MainScreen.idle();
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
    static void startServices() throws Exception {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()),
                    service).create().startCommand(0, 1);
        }
    }
}

package com.torlelio.doctormobile.maintab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support for the main screen (jobs B): a fresh app process, a doctor signed in through
 * LoginActivity as a user does, and the backend calls another device of the same doctor makes.
 */
public final class MainScreen {

    /** AndroidAnnotations singletons: one per process on a device, so reset for each test. */
    private static final String[] SINGLETONS = {"manager.LoginUserManager_", "manager.GreenDaoManager_",
            "manager.DeviceManager_", "manager.ImageLoaderManager_", "task.background.chat.ReceiveMessageTask_",
            "task.background.chat.ReceiveConflictMessageTask_", "task.background.chat.SendMessageViaSmackTask_"};

    private static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>();

    private MainScreen() {
    }

    /** A new app process (the stored data stays) and the backend back at its seed. */
    public static void freshProcess() throws Exception {
        newProcess();
        StandIns.reset();
    }

    static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName("com.torlelio.doctormobile." + name), "instance_", null);
        }
    }

    /**
     * Logs in on LoginActivity and opens the main screen it starts, once its first tab shows and
     * the contact book is stored.
     */
    public static ActivityController<MainTabActivity_> signIn(String mobile, String password) throws Exception {
        final LoginActivity_ login = open(Robolectric.buildActivity(LoginActivity_.class)).get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        ActivityController<MainTabActivity_> main = openMain(shadowOf(login).getNextStartedActivity());
        StandIns.idleUntil(new Callable<Boolean>() { // the first sync of the contact book is in
            public Boolean call() {
                Context app = RuntimeEnvironment.getApplication();
                return app.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        .getBoolean("ContactLoaded" + YihuSharedPrefrence.getUserId(app), false);
            }
        });
        return main;
    }

    /** Starts the main screen with this intent and waits for its chat tab. */
    static ActivityController<MainTabActivity_> openMain(Intent intent) throws Exception {
        final ActivityController<MainTabActivity_> main = open(Robolectric.buildActivity(MainTabActivity_.class, intent));
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tab(main.get(), R.id.rbTabChat) != null;
            }
        });
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
        OPEN.add(controller);
        return controller.setup();
    }

    /** Destroys what the test opened, so nothing of it still listens on the EventBus. */
    public static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPEN.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPEN.clear();
    }

    /** The fragment of that tab button when it is the one shown, else null. */
    public static Fragment tab(MainTabActivity_ main, int tabId) {
        Map<Integer, Fragment> tabs = ReflectionHelpers.getField(main, "fragmentMap");
        Fragment f = tabs.get(tabId);
        return f != null && f.isVisible() ? f : null;
    }

    /** A /consultant call of the signed-in doctor made from elsewhere (e.g. another device). */
    public static String consultant(String m, String... params) throws Exception {
        StringBuilder q = new StringBuilder("/consultant?m=" + m + "&platform=consultant&token="
                + YihuSharedPrefrence.getToken(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < params.length; i += 2) {
            q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return StandIns.http("POST", q.toString());
    }
}

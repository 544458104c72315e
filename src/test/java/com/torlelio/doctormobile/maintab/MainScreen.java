package com.torlelio.doctormobile.maintab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.SplashActivity_;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.fragment.ChatFragment;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;
import com.torlelio.plugin.hud.ZProgressHUD;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: a fresh app process, the app started from its launcher icon (SplashActivity, then
 * Login), a doctor signed in as a user does, the main screen it opens, and the backend calls
 * another device of the same doctor makes.
 */
public final class MainScreen {

    /** AndroidAnnotations singletons: one per process on a device, so reset for each test. */
    private static final String[] SINGLETONS = {"manager.LoginUserManager_", "manager.GreenDaoManager_",
            "manager.DeviceManager_", "manager.ImageLoaderManager_", "task.background.chat.ReceiveMessageTask_",
            "task.background.chat.ReceiveConflictMessageTask_", "task.background.chat.SendMessageViaSmackTask_"};

    private static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>();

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

    private MainScreen() {
    }

    /** A new app process (the stored data stays) and the backend back at its seed. */
    public static void freshProcess() throws Exception {
        OPEN.clear(); // an earlier test's screens went with its application
        newProcess();
        StandIns.reset();
    }

    /**
     * Drops the app's static state (singletons, the event bus, the progress HUD, XMPP connections,
     * the update check's listener), as a new process would start without it.
     */
    public static void newProcess() throws Exception {
        synchronized (CONNECTIONS) {
            for (Object c : CONNECTIONS) {
                c.getClass().getMethod("disconnect").invoke(c);
            }
            CONNECTIONS.clear();
        }
        XmppConnection.closeConnection();
        for (String name : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName("com.torlelio.doctormobile." + name), "instance_", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(ZProgressHUD.class, "instance", null);
        ChatFragment.APPO_TIP_COUNT = 0;
        UmengUpdateAgent.setUpdateListener(null);
    }

    /** Taps the app's launcher icon: the intent of the screen that SplashActivity opens. */
    public static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity_ splash = open(Robolectric.buildActivity(SplashActivity_.class, icon)).get();
        shadowOf(splash).getNextStartedActivityForResult();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The login screen, as the launcher opens it for a user not logged in. */
    public static LoginActivity_ loginScreen() {
        Intent next = launch();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        return open(Robolectric.buildActivity(LoginActivity_.class, next)).get();
    }

    /** Signs in from the launcher: see {@link #signIn(LoginActivity_, String, String)}. */
    public static ActivityController<MainTabActivity_> signIn(String mobile, String password) throws Exception {
        return signIn(loginScreen(), mobile, password);
    }

    /**
     * Logs in on this login screen and opens the main screen it starts, once its first tab shows,
     * the profile and contact book are in and chat is logged in (a chat login still running when
     * the next test logs in would fight that one for the same account).
     */
    public static ActivityController<MainTabActivity_> signIn(final LoginActivity_ login, String mobile,
            String password) throws Exception {
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        shadowOf(login).getNextStartedActivityForResult();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity_.class.getName(), next.getComponent().getClassName());
        ActivityController<MainTabActivity_> main = openMain(next);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Context app = RuntimeEnvironment.getApplication();
                XMPPConnection chat = XmppConnection.getCurrentConnection();
                return app.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        .getBoolean("ContactLoaded" + YihuSharedPrefrence.getUserId(app), false)
                        && chat != null && chat.isAuthenticated();
            }
        });
        return main;
    }

    /** Starts the main screen with this intent and waits for its chat tab. */
    public static ActivityController<MainTabActivity_> openMain(Intent intent) throws Exception {
        final ActivityController<MainTabActivity_> main = open(Robolectric.buildActivity(MainTabActivity_.class, intent));
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tab(main.get(), R.id.rbTabChat) != null;
            }
        });
        return main;
    }

    /** Taps that tab button and returns the main screen. */
    public static MainTabActivity_ show(MainTabActivity_ main, int tabId) {
        main.findViewById(tabId).performClick();
        idle();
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

package com.torlelio.doctormobile.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.event.UpdateUserInfoEvent;
import com.torlelio.doctormobile.event.UserInfoLoadedEvent;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.model.User;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the profile and settings jobs: a seeded doctor logged in through the login
 * screen on the main screen, its profile loaded; the "my" tab's rows; moving on to the screen an
 * activity started; reading views.
 */
final class SignedIn {

    private SignedIn() {
    }

    /** Resets the stand-ins, then logs in; returns the main screen once it has loaded the profile. */
    static MainTabActivity_ as(String mobile, String password) throws Exception {
        MainScreen.freshProcess();
        Crouton.cancelAllCroutons();
        LoginUserManager_.getInstance_(RuntimeEnvironment.getApplication()).logout();
        final LoginActivity_ login = login(mobile, password);
        loggedIn(login);
        final MainTabActivity_[] main = new MainTabActivity_[1];
        loaded(new Runnable() {
            public void run() {
                main[0] = MainScreen.open(Robolectric.buildActivity(MainTabActivity_.class,
                        shadowOf(login).getNextStartedActivity())).get();
            }
        });
        return main[0];
    }

    /** Shows the main screen's "my" tab, taps that row and opens the screen it starts. */
    static <T extends Activity> T mine(MainTabActivity_ main, int rowId) {
        main.findViewById(R.id.rbTabMy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(rowId).performClick();
        return next(main);
    }

    /** Counts the profile loads the app reports (after login, and when a screen loads it again). */
    public static class Loads {
        volatile int count;

        public void onEvent(UserInfoLoadedEvent e) {
            count++;
        }

        public void onEvent(UpdateUserInfoEvent e) {
            count++;
        }
    }

    /** Runs the step, then waits until the profile load it starts has arrived. */
    static void loaded(Runnable step) throws Exception {
        final Loads loads = new Loads();
        EventBus.getDefault().register(loads);
        step.run();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loads.count > 0;
            }
        });
        EventBus.getDefault().unregister(loads);
    }

    /** The login screen after Login was tapped with this account. */
    static LoginActivity_ login(String mobile, String password) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.etUserName, mobile);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /**
     * Waits until the login screen is done, chat login included: a chat login still running when
     * the next test logs in again would fight that one for the same chat account.
     */
    static void loggedIn(LoginActivity_ login) throws Exception {
        finished(login);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                XMPPConnection c = XmppConnection.getCurrentConnection();
                return c != null && c.isAuthenticated();
            }
        });
    }

    static User user() {
        return LoginUserManager_.getInstance_(RuntimeEnvironment.getApplication()).getUser();
    }

    /** The screen the activity started last, created from the intent it sent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void result(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static void finished(final Activity a) throws Exception {
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Waits, the clock running (a tip waits for those shown before it), until the view shows the text. */
    static void shows(final Activity a, final int id, final String text) throws Exception {
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View v = a.findViewById(id);
                return v != null && text.equals(((TextView) v).getText().toString());
            }
        });
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The view showing this text, e.g. a button built in code. */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

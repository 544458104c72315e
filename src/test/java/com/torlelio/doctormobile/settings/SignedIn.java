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
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.event.UpdateUserInfoEvent;
import com.torlelio.doctormobile.event.UserInfoLoadedEvent;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.model.User;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the profile and settings jobs: a seeded doctor signed in, the main screen open
 * with the profile it loads after login; the "my" tab's rows; moving on to the screen an activity
 * started; reading views.
 */
final class SignedIn {

    private SignedIn() {
    }

    /** Resets the stand-ins, then signs in from the launcher: the main screen, its profile loaded. */
    static MainTabActivity_ as(String mobile, String password) throws Exception {
        MainScreen.freshProcess();
        return MainScreen.signIn(mobile, password).get();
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

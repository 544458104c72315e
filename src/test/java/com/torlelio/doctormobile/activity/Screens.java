package com.torlelio.doctormobile.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.manager.DeviceManager_;
import com.torlelio.doctormobile.manager.GreenDaoManager_;
import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.model.BaseData;
import com.torlelio.doctormobile.task.background.chat.ReceiveConflictMessageTask_;
import com.torlelio.doctormobile.task.background.chat.ReceiveMessageTask_;
import com.torlelio.doctormobile.task.background.chat.SendMessageViaSmackTask_;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Test support for the A jobs: the login screen and the base-data pickers, driven as a user would. */
public final class Screens {

    private Screens() {
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Drops the app's singletons (AndroidAnnotations beans of Singleton scope): Robolectric gives
     * every test a new Application, but statics outlive a test, and these would keep the earlier
     * Application with its database and receivers.
     */
    public static void dropSingletons() {
        for (Class<?> c : new Class<?>[] {ReceiveConflictMessageTask_.class, ReceiveMessageTask_.class,
                SendMessageViaSmackTask_.class, GreenDaoManager_.class, LoginUserManager_.class, DeviceManager_.class}) {
            ReflectionHelpers.setStaticField(c, "instance_", null);
        }
    }

    /** Logs in on the Login screen and returns the main screen it opens, set up, its profile loaded. */
    public static MainTabActivity_ logIn(String account, String password) throws Exception {
        dropSingletons();
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        final LoginActivity_ login = controller.get();
        type(login, R.id.etUserName, account);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        controller.pause().stop().destroy(); // it finished itself, as the system would end it
        Intent next = shadowOf(login).getNextStartedActivity();
        MainTabActivity_ main = Robolectric.buildActivity(MainTabActivity_.class, next).setup().get();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return YihuSharedPrefrence.getUser(RuntimeEnvironment.getApplication()) != null;
            }
        });
        return main;
    }

    /**
     * Taps the view that opens a picker for result, taps the named row of each list level in turn,
     * hands the picker's result back to the caller and returns the result's data.
     */
    public static Intent pick(Activity from, int viewId, String... rows) throws Exception {
        from.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity picker = open(started.intent);
        Intent data = pick(picker, rows);
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), data);
        return data;
    }

    /** Taps the named row of each list level of an open picker in turn; returns its result. */
    public static Intent pick(Activity picker, String... rows) throws Exception {
        final ListView list = (ListView) picker.findViewById(R.id.listView);
        for (final String row : rows) {
            StandIns.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return position(list, row) >= 0;
                }
            });
            int p = position(list, row);
            list.performItemClick(null, p, list.getItemIdAtPosition(p));
        }
        assertTrue(picker.isFinishing());
        assertTrue(shadowOf(picker).getResultCode() == Activity.RESULT_OK);
        return shadowOf(picker).getResultIntent();
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The backend's record of the doctor with this mobile, or null. */
    public static JSONObject doctor(String mobile) throws Exception {
        JSONArray doctors = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (mobile.equals(doctors.getJSONObject(i).optString("mobile"))) {
                return doctors.getJSONObject(i);
            }
        }
        return null;
    }

    /** The position of the row with this name in the list, or -1. */
    public static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BaseData && name.equals(((BaseData) item).getName())) {
                return i;
            }
        }
        return -1;
    }
}

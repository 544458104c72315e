package com.torlelio.doctormobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support for the I jobs: a doctor signed in on the main screen, the screens opened one from
 * another with their results passed back as the system does, and the backend's record of it.
 */
final class Screens {

    /** Each open screen with the screen that opened it and the intent it was asked with. */
    private static final List<Object[]> CHAIN = new ArrayList<Object[]>();

    private Screens() {
    }

    static MainTabActivity_ signIn(String mobile) throws Exception {
        CHAIN.clear();
        MainScreen.freshProcess();
        return MainScreen.signIn(mobile, "123456").get();
    }

    /** Shows the tab, taps that row of its page and opens the screen it starts. */
    static <T extends Activity> T fromTab(MainTabActivity_ main, int tabId, int rowId, Class<T> type) {
        main.findViewById(tabId).performClick();
        MainScreen.idle();
        MainScreen.tab(main, tabId).getView().findViewById(rowId).performClick();
        return next(main, type);
    }

    /** Taps the view and opens the screen the tap starts. */
    static <T extends Activity> T tap(Activity screen, int id, Class<T> type) {
        screen.findViewById(id).performClick();
        return next(screen, type);
    }

    /** Opens the screen that screen asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        MainScreen.idle();
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T screen = MainScreen.open(Robolectric.buildActivity(type, asked.intent)).get();
        CHAIN.add(new Object[]{screen, from, asked});
        return screen;
    }

    /** Passes each finished screen's result to the screen that asked for it, until none is left. */
    static void unwind() {
        for (boolean more = true; more; ) {
            more = false;
            for (int i = CHAIN.size() - 1; i >= 0; i--) {
                Activity done = (Activity) CHAIN.get(i)[0];
                if (done.isFinishing()) {
                    Object[] e = CHAIN.remove(i);
                    ShadowActivity.IntentForResult asked = (ShadowActivity.IntentForResult) e[2];
                    if (asked.requestCode >= 0) {
                        shadowOf((Activity) e[1]).receiveResult(asked.intent, shadowOf(done).getResultCode(),
                                shadowOf(done).getResultIntent());
                    }
                    MainScreen.idle();
                    more = true;
                }
            }
        }
    }

    static void until(Callable<Boolean> condition) throws Exception {
        StandIns.idleUntil(condition);
    }

    /** Waits until the view shows that text. */
    static void untilText(final Activity screen, final int id, final String text) throws Exception {
        try {
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return text.equals(text(screen, id));
                }
            });
        } catch (AssertionError e) {
            assertEquals(text, text(screen, id));
        }
    }

    static String text(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The alert the screen shows at its top, once it shows (after those shown before it). */
    static String crouton(final Activity screen) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return screen.findViewById(R.id.tvMessage) != null;
            }
        });
        return text(screen, R.id.tvMessage);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The dialog shown last. */
    static AlertDialog dialog() {
        MainScreen.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
    }

    /** Taps save; the screen closes and the screens that opened it get their results. */
    static void save(final Activity screen) throws Exception {
        screen.findViewById(R.id.btnNavRight).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        unwind();
    }

    static void untilRows(final ListView list, final int n) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        });
    }

    /** Row i of the list as its adapter draws it now, with its click listeners. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** These views of the list's rows, each row's texts joined by spaces and rows by " | ". */
    static String rows(ListView list, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            b.append(i > 0 ? " | " : "");
            for (int n = 0; n < ids.length; n++) {
                b.append(n > 0 ? " " : "").append(((TextView) row.findViewById(ids[n])).getText());
            }
        }
        return b.toString();
    }

    /** The signed-in doctor's record on the backend. */
    static JSONObject doctor() throws Exception {
        JSONArray all = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == 100001) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no doctor 100001");
    }

    /** The doctor's item of visitItems or phoneItems with that id on the backend. */
    static JSONObject item(String key, String id) throws Exception {
        for (JSONObject o : items(key)) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The doctor's visitItems or phoneItems on the backend. */
    static List<JSONObject> items(String key) throws Exception {
        JSONArray all = StandIns.state().getJSONObject("item").getJSONArray(key);
        List<JSONObject> own = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("doctorId") == 100001) {
                own.add(all.getJSONObject(i));
            }
        }
        return own;
    }
}

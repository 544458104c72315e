package com.torlelio.doctormobile.patientdetail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test support: the seeded doctor 13800000001, signed in, opens the patient tab and a patient from
 * it; screens opened from there are started from the intents the app sends, and results go back
 * as the system would hand them.
 */
final class Doctor {

    MainTabActivity_ main;

    /** Backend back to its seed, sign in, and wait for the contact book to reach the patient tab. */
    static Doctor logIn() throws Exception {
        MainScreen.freshProcess();
        final Doctor d = new Doctor();
        ActivityController<MainTabActivity_> main = MainScreen.signIn("13800000001", "123456");
        d.main = main.get();
        d.controllers.put(d.main, main);
        layout(d.main);
        d.main.findViewById(R.id.rbTabPatient).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return d.listView() != null && d.contacts() != null && d.contacts().getGroupCount() > 1;
            }
        });
        return d;
    }

    /** The patient tab's list (the other tabs have lists too). */
    ExpandableListView listView() {
        return find(main.getWindow().getDecorView());
    }

    private static ExpandableListView find(View v) {
        if (v instanceof ExpandableListView && v.isShown()) {
            return (ExpandableListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ExpandableListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    ExpandableListAdapter contacts() {
        return listView().getExpandableListAdapter();
    }

    /** The patient's row in the patient tab, by name; null when not listed. */
    long find(String name) {
        ExpandableListAdapter a = contacts();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (name.equals(((CustomerContact) a.getChild(g, c)).getName())) {
                    return ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
        }
        return -1;
    }

    /** Taps the patient in the patient tab (its group opened first) and returns the detail screen. */
    Activity openPatient(String name) throws Exception {
        long packed = find(name);
        ExpandableListView lv = listView();
        lv.expandGroup(ExpandableListView.getPackedPositionGroup(packed));
        layout(main);
        int flat = lv.getFlatListPosition(packed);
        lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, 0);
        return startNext(main);
    }

    /** The label of the group a listed patient is under. */
    String groupOf(String name) {
        int group = ExpandableListView.getPackedPositionGroup(find(name));
        View row = contacts().getGroupView(group, false, null, listView());
        return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    private final Map<Activity, Activity> openers = new HashMap<Activity, Activity>();
    private final Map<Activity, Integer> requests = new HashMap<Activity, Integer>();

    /** Starts the activity the app asked for last, as the system would. */
    Activity startNext(Activity from) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        Activity started = start(next.intent);
        openers.put(started, from);
        requests.put(started, next.requestCode);
        return started;
    }

    /** A screen that finished: its result goes back to the screen that started it for one. */
    Activity back(Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " still open", finished.isFinishing());
        Activity opener = openers.get(finished);
        if (requests.get(finished) >= 0) {
            ReflectionHelpers.callInstanceMethod(Activity.class, opener, "onActivityResult",
                    ClassParameter.from(int.class, requests.get(finished)),
                    ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
        }
        layout(opener);
        return opener;
    }

    /** Leaves the detail screen by its back button; the tab shows again (it reloads on resume). */
    void backToTab(Activity detail) {
        detail.findViewById(R.id.btnNavLeft).performClick();
        assertTrue(detail.isFinishing());
        controllers.get(main).pause().resume();
        layout(main);
    }

    private final Map<Activity, ActivityController<? extends Activity>> controllers =
            new HashMap<Activity, ActivityController<? extends Activity>>();

    Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        layout(c.get());
        return c.get();
    }

    /** Lets posted work, layout and delayed clicks run. */
    static void layout(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A finger tap on the view, dispatched through the window as the system does. */
    static void tap(Activity a, View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f;
        float y = loc[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        layout(a);
    }

    /** The tvName texts of a list's rows on screen, space-separated. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
            b.append(b.length() > 0 ? " " : "").append(name.getText());
        }
        return b.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The backend's contact record of doctor 100001 for this patient, or null. */
    static JSONObject contact(int customerId) throws Exception {
        JSONArray all = StandIns.state().getJSONObject("item").getJSONArray("contacts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getInt("doctorId") == 100001 && c.getInt("customerId") == customerId) {
                return c;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (HTTP results come in). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}

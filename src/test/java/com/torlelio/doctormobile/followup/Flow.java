/*
 * Keeps one ActivityController per screen it opens, plus each child's parent and request code.
 * With these, next pauses and stops the starting screen and builds the started one, and back feeds
 * the child's result into the parent's onActivityResult and resumes the parent. next and back find
 * controllers only for screens that came from logIn, open or next. The static helpers click and
 * read views, scroll list rows into view, pick the top dialog, hold a touch, and read lists of the
 * backend state as JSON.
 */
package com.torlelio.doctormobile.followup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.DeviceMedia;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.patient.PatientDetailActivity_;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.plugin.hud.ZProgressHUD;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test support for the follow-up, mass and plus jobs: signs the seeded doctor in, then follows the
 * screens the app opens as the system does (intents and results through a Parcel, the screen
 * below paused), and closes them all at the end. A JUnit rule.
 */
public final class Flow extends ExternalResource {

    /**
     * Controllers of every screen opened here, used to pause, restart and finally destroy them.
     * Entries stay after a screen finishes.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    /**
     * Maps each child screen to the screen that started it; next fills it and back reads it.
     */
    private final Map<Activity, Activity> parents = new HashMap<>();
    /**
     * The request code each child was started with, returned together with its result.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private MainTabActivity_ main;

    /** Backend reset, the seeded doctor signed in, the main screen open with its contact book synced. */
    public MainTabActivity_ logIn() throws Exception {
        MainScreen.freshProcess();
        DeviceMedia.install();
        ActivityController<MainTabActivity_> c = MainScreen.signIn("13800000001", "123456");
        main = c.get();
        // Registered so next(main) can pause and stop the main screen like any other.
        screens.put(main, c);
        return main;
    }

    /** A patient's detail screen, opened by a tap on the patient in the patient tab. */
    public PatientDetailActivity_ patient(int customerId) throws Exception {
        // The patient tab is clicked and idled first so its fragment's list is shown before it is
        // read.
        click(main, R.id.rbTabPatient);
        ExpandableListView list = (ExpandableListView) MainScreen.tab(main, R.id.rbTabPatient).getView()
                .findViewById(R.id.listView);
        ExpandableListAdapter contacts = list.getExpandableListAdapter();
        // Walks every group and child in order; the first contact with a matching id wins, and the
        // search stops there.
        for (int g = 0; g < contacts.getGroupCount(); g++) {
            for (int c = 0; c < contacts.getChildrenCount(g); c++) {
                if (((CustomerContact) contacts.getChild(g, c)).getCustomerId() == customerId) {
                    list.expandGroup(g);
                    // The group is expanded first because flat positions count only visible rows;
                    // e.g. with group 0 collapsed, child 0 of an expanded group 1 sits at flat
                    // position 2.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(row(list, flat), flat, 0);
                    return next(main);
                }
            }
        }
        // Reached only when no group lists the id.
        throw new AssertionError("patient " + customerId + " not listed");
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent goes through StandIns.parcelled before setup, and the controller is stored so
        // next, back and after can drive this screen.
        ActivityController<T> c = Robolectric.buildActivity(type, StandIns.parcelled(intent)).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /** The screen that the given one has just started. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from) throws Exception {
        // The shadow removes the start it returns, so each call follows the next start in order;
        // null means the screen started nothing.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        // The starter is paused and stopped before the child is built, the order the system uses.
        // from must be known to this Flow, or it has no controller here.
        screens.get(from).pause().stop();
        // The class comes from the intent's component name, so the start must name an explicit
        // activity class.
        T child = open((Class<T>) Class.forName(started.intent.getComponent().getClassName()), started.intent);
        parents.put(child, from);
        requestCodes.put(child, started.requestCode);
        return child;
    }

    /** Waits (clock running) for the screen to finish and hands its result to the one that started it. */
    public void back(Activity child) throws Exception {
        // Wall-clock limit of 20 s. Each pass advances the looper clock by 200 ms and sleeps 10 ms
        // so background threads can post their results.
        long deadline = System.currentTimeMillis() + 20000;
        while (!child.isFinishing()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(child.getClass().getSimpleName() + " did not finish in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        Activity parent = parents.get(child);
        // onActivityResult is protected, so it is called through reflection with the child's
        // request code, its result code and its result intent passed through StandIns.parcelled.
        ReflectionHelpers.callInstanceMethod(Activity.class, parent, "onActivityResult",
                ClassParameter.from(int.class, requestCodes.get(child)),
                ClassParameter.from(int.class, shadowOf(child).getResultCode()),
                ClassParameter.from(Intent.class, StandIns.parcelled(shadowOf(child).getResultIntent())));
        // The parent is restarted and resumed only after it has the result. The looper is then
        // idled so work posted by either step runs.
        screens.get(parent).restart().resume();
        idle();
    }

    @Override
    protected void after() {
        // Every stored controller gets pause, stop and destroy, finished ones included; a
        // controller whose screen was already destroyed throws and is skipped.
        for (ActivityController<? extends Activity> c : screens.values()) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed before
            }
        }
    }

    /** Puts a picture into the gallery, picks it from 从相册选择 behind the button and waits for its upload. */
    public void attachGalleryPicture(Activity screen, int buttonId) throws Exception {
        // The path is relative, so it resolves against the directory the tests run in.
        DeviceMedia.addPicture(new java.io.File("stubs/server/media/case_5001.png"));
        click(screen, buttonId);
        ((ViewGroup) screen.findViewById(R.id.actionSheetPanel)).getChildAt(0).performClick();
        Activity photos = next(screen);
        GridView grid = (GridView) photos.findViewById(R.id.gvPhotos);
        // Picks grid item 0 and confirms; back then hands the pick to the calling screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(photos, R.id.btnPhotoDone);
        back(photos);
        // Waits on the screen's imageUrl field, read by reflection, so any screen passed here must
        // declare that field.
        idleUntil(() -> ReflectionHelpers.getField(screen, "imageUrl") != null);
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        StandIns.idleUntil(condition);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void type(Activity a, int id, String text) {
        EditText field = (EditText) a.findViewById(id);
        field.requestFocus();
        // Focus is requested on the field and also recorded in the shadow, so code that asks the
        // activity for its current focus gets this field.
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        // The main looper is idled after every click so posted handlers and dialogs are in place
        // for the next step.
        idle();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen's refreshable list (id list_view). */
    public static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /** Rows of the screen's refreshable list (its own adapter: no header or load-more footer). */
    public static int shown(Activity a) {
        return list(a).getAdapter().getCount();
    }

    /** The view of a list row (headers count), scrolled into sight first. */
    public static View row(AbsListView list, int position) {
        // A row outside the visible range has no child view. setSelection followed by a measure
        // and layout at the list's current size rebuilds the children from that position.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // Child indexes are relative to the first visible row: with position 3 first visible,
        // position 5 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void clickRow(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
        idle();
    }

    public static boolean longClickRow(AbsListView list, int position) {
        // Calls the long-click listener directly and returns its result, true when the press was
        // consumed; a list without such a listener throws.
        return list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
    }

    /** The dialog on top (not a progress HUD). */
    public static Dialog dialog() {
        // Idles first so dialogs posted by the last step are already shown.
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back; the first one still showing that is not a
        // ZProgressHUD is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ZProgressHUD)) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shown");
    }

    public static void confirm() {
        // android.R.id.button1 is the positive button of an AlertDialog.
        click(dialog().getWindow().getDecorView(), android.R.id.button1);
    }

    /** A finger held on the view for ms of real time (the app measures with the wall clock). */
    public static void hold(View v, long ms) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up event is stamped t + ms, so the event times
        // also span the hold.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** One list of the backend's state. */
    public static JSONArray state(String list) throws Exception {
        // The lists sit under the state's item object, e.g. state("plans") or state("records").
        return StandIns.state().getJSONObject("item").getJSONArray(list);
    }

    public static JSONObject find(String list, String key, Object value) throws Exception {
        JSONArray rows = state(list);
        for (int i = 0; i < rows.length(); i++) {
            // Both sides are compared as strings, so find("records", "customerId", 2005) matches a
            // stored 2005 whether it is kept as a number or as a string.
            if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        // No match gives null, which callers check with assertNull.
        return null;
    }
}

/*
 * Drives the patient-group list screen end to end and checks each change against the backend state
 * read from StandIns.state(). The test signs in, opens the group list from the patient tab's
 * nav-right button, then adds, renames, drags and deletes groups. enterName fills in the group
 * name screen the list starts for a result and hands that result back, and drag replays touch
 * events on a row's handle. untilServerGroups polls the backend until the doctor's groups match an
 * expected comma list. Finally the main screen resumes and the patient tab must show the same
 * groups.
 */
package com.torlelio.doctormobile.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.patient.CustomGroupNameActivity_;
import com.torlelio.doctormobile.activity.patient.PatientGroupListActivity_;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Manage groups: add, rename (not blank), reorder by dragging, delete; the server sees each change. */
@RunWith(RobolectricTestRunner.class)
public class PatientGroupListActivityTest {

    private PatientGroupListActivity_ groups;

    @Before
    public void setUp() throws Exception {
        MainScreen.freshProcess();
    }

    @After
    public void tearDown() {
        MainScreen.closeAll();
    }

    /** The doctor's groups on the server, by sortNo, as "name,name,...". */
    private static String serverGroups() throws Exception {
        // Keeps only rows whose doctorId is 100001, sorts them by ascending sortNo, and joins
        // their names with commas. For example, sortNo 2 "A" and sortNo 1 "B" give "B,A", and no
        // matching rows give "". The comparator subtracts, so a missing sortNo counts as 0.
        JSONArray all = StandIns.state().getJSONObject("item").getJSONArray("groups");
        List<JSONObject> own = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("doctorId") == 100001) {
                own.add(all.getJSONObject(i));
            }
        }
        Collections.sort(own, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("sortNo") - b.optInt("sortNo");
            }
        });
        StringBuilder s = new StringBuilder();
        for (JSONObject g : own) {
            s.append(s.length() == 0 ? "" : ",").append(g.optString("name"));
        }
        return s.toString();
    }

    private static void untilServerGroups(final String names) throws Exception {
        // If polling gives up with an AssertionError, assertEquals runs once more so the failure
        // names both the expected and the actual group list.
        try {
            StandIns.idleUntil(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return serverGroups().equals(names);
                }
            });
        } catch (AssertionError e) {
            assertEquals(names, serverGroups());
        }
    }

    /** Enters a name on the group name screen the group list opened (a blank one is refused), and returns with it. */
    private void enterName(String name) {
        // The group list starts the name screen for a result, so this intent must be fed back
        // later through receiveResult for the request to match.
        ShadowActivity.IntentForResult asked = shadowOf(groups).getNextStartedActivityForResult();
        assertEquals(CustomGroupNameActivity_.class.getName(), asked.intent.getComponent().getClassName());
        CustomGroupNameActivity_ screen = MainScreen.open(Robolectric.buildActivity(CustomGroupNameActivity_.class, asked.intent)).get();
        ((EditText) screen.findViewById(R.id.etName)).setText("   ");
        screen.findViewById(R.id.btnNavRight).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.tip_info_not_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etName)).setText(name);
        screen.findViewById(R.id.btnNavRight).performClick();
        // The screen's result code and intent go back to the group list as the system would
        // deliver them, and idling then lets the list act on them.
        shadowOf(groups).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        MainScreen.idle();
    }

    private void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Events from obtain come from a shared pool, so each one is recycled once it has been
        // dispatched.
        e.recycle();
    }

    /** Drags the row at from by its handle onto the row at to. */
    private void drag(ListView list, int from, int to) {
        // Rows only exist as children after a layout pass, and getChildAt indexes visible
        // children, so this assumes the list is scrolled to its top.
        frame();
        View row = list.getChildAt(from);
        View handle = row.findViewById(R.id.imgDragHandler);
        // The press lands at the horizontal centre of the drag handle, because a drag starts only
        // from the handle, and at the vertical centre of the source row.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f);
        // Dropping 2 px below the target row's top keeps the point inside that row, so the dragged
        // row takes the target's place.
        float y = list.getChildAt(to).getTop() + 2;
        touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Lets a frame pass, so the list lays out its rows again. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void addRenameMoveAndDeleteReachTheServerAndThePatientTab() throws Exception {
        ActivityController<MainTabActivity_> mainScreen = MainScreen.signIn("13800000001", "123456");
        MainTabActivity_ main = mainScreen.get();
        main.findViewById(R.id.rbTabPatient).performClick();
        MainScreen.idle();
        View patientTab = MainScreen.tab(main, R.id.rbTabPatient).getView();
        patientTab.findViewById(R.id.imgBtnNavRight).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The main screen is paused and stopped as it would be when covered, so that it can be
        // restarted and resumed at the end.
        mainScreen.pause().stop();
        ActivityController<PatientGroupListActivity_> controller =
                MainScreen.open(Robolectric.buildActivity(PatientGroupListActivity_.class, open));
        groups = controller.get();
        ListView list = (ListView) groups.findViewById(R.id.listView);

        // Nav-right is pressed once before editing and once more after the move and delete. The
        // reordered list is only expected on the server after that second press.
        groups.findViewById(R.id.btnNavRight).performClick();
        groups.findViewById(R.id.btnAddGroup).performClick();
        // The new group is appended, which is why it comes last in the first expected list.
        enterName("新分组");
        // Tapping row 1 opens the name screen for an existing group. The expected list shows the
        // second group by sortNo renamed to 慢病.
        shadowOf(list).performItemClick(1);
        enterName("慢病");
        untilServerGroups("高血压,慢病,术后随访,新分组");

        // Dragging 新分组 from row 3 to row 0 gives 新分组,高血压,慢病,术后随访, so row 3 is now 术后随访 and that
        // row is the one deleted. The server is then left with "新分组,高血压,慢病".
        drag(list, 3, 0);
        list.getChildAt(3).findViewById(R.id.btnDelete).performClick();
        groups.findViewById(R.id.btnNavRight).performClick();
        untilServerGroups("新分组,高血压,慢病");

        controller.pause().stop().destroy();
        // After the group list is destroyed and the main screen is resumed, the patient tab lists
        // 未分组 first and then the groups in their new server order. The empty 新分组 shows with no
        // patients.
        mainScreen.restart().resume();
        assertEquals("未分组[赵敏,孙磊] 新分组[] 高血压[刘伟,王强] 慢病[陈静,周婷]",
                PatientFragmentTest.grouped((ExpandableListView) patientTab.findViewById(R.id.listView)));
    }
}

/*
 * Tests the patient tab: the grouped contact list after the first sync, a manual re-sync that
 * picks up edits made through the backend, search by name or note name, and a contact book fetched
 * once per user. grouped renders the expandable list as one string, so a whole list is compared in
 * a single assertion. opened turns the started detail intent into "customerId/patientId". Backend
 * edits go through MainScreen.consultant, so the app learns of them only when it syncs.
 */
package com.torlelio.doctormobile.maintab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.patient.PatientDetailActivity_;
import com.torlelio.doctormobile.activity.settings.SettingActivity_;
import com.torlelio.doctormobile.dao.CustomerContact;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** First sync and patients by group, re-sync, search; the contacts-loaded flag per user. */
@RunWith(RobolectricTestRunner.class)
public class PatientFragmentTest {

    /**
     * The seeded list in grouped's format: groups in list order, each with its patients. The first
     * group is the one that patients with unknown group ids fall into.
     */
    private static final String SEEDED = "未分组[孙磊] 高血压[刘伟,王强] 糖尿病[陈静,周婷] 术后随访[赵敏]";

    private MainTabActivity_ main;

    @Before
    public void setUp() throws Exception {
        MainScreen.freshProcess();
    }

    @After
    public void tearDown() {
        MainScreen.closeAll();
    }

    /**
     * Stores the signed-in main screen in the field that patientTab reads its fragment from.
     */
    private void signInToPatientTab(String mobile) throws Exception {
        main = MainScreen.signIn(mobile, "123456").get();
        main.findViewById(R.id.rbTabPatient).performClick();
        MainScreen.idle();
    }

    private View patientTab() {
        return MainScreen.tab(main, R.id.rbTabPatient).getView();
    }

    /** The grouped list as "group[patient,...] ...", group names as their rows show them. */
    static String grouped(ExpandableListView list) {
        // Group and child data come from the adapter rather than from visible rows, so collapsed
        // groups still list their children, and each child must be a CustomerContact. For example,
        // groups A with x and B with y give "A[x] B[y]", and a childless group gives "A[]".
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            View row = a.getGroupView(g, false, null, list);
            s.append(g == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.tvName)).getText()).append('[');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                s.append(c == 0 ? "" : ",").append(((CustomerContact) a.getChild(g, c)).getName());
            }
            s.append(']');
        }
        return s.toString();
    }

    private String grouped() {
        return grouped((ExpandableListView) patientTab().findViewById(R.id.listView));
    }

    private static String opened(Intent intent) {
        assertEquals(PatientDetailActivity_.class.getName(), intent.getComponent().getClassName());
        // A missing customerId shows as 0 and a missing patientId as null, giving forms such as
        // "2005/M2005".
        return intent.getIntExtra("customerId", 0) + "/" + intent.getStringExtra("patientId");
    }

    @Test
    public void theFirstSyncListsTheSeededPatientsByGroup() throws Exception {
        signInToPatientTab("13800000001");
        assertEquals(SEEDED, grouped());

        ExpandableListView list = (ExpandableListView) patientTab().findViewById(R.id.listView);
        // Position 1 is the row right after the first group's header, which is that group's only
        // patient, customer 2005.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("2005/M2005", opened(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void reSyncShowsTheServersChangesAndUnknownGroupsFallIntoTheDefault() throws Exception {
        signInToPatientTab("13800000001");
        // Moves customer 2005 to group 3 and customer 2004 to group 99, which the seed lacks. The
        // expected list shows 99 falling into the first group.
        MainScreen.consultant("contactEdit", "customerId", "2005", "memberId", "M2005", "info", "{\"groupId\":3}");
        MainScreen.consultant("contactEdit", "customerId", "2004", "memberId", "M2004", "info", "{\"groupId\":99}");
        // The left nav button starts the re-sync. The success toast marks its end, so the list is
        // compared only after it appears.
        patientTab().findViewById(R.id.btnNavLeft).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.tip_update_contact_success)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("未分组[赵敏] 高血压[刘伟,王强] 糖尿病[陈静,周婷] 术后随访[孙磊]", grouped());
    }

    @Test
    public void searchFindsPatientsByPartOfTheNameOrTheNoteName() throws Exception {
        signInToPatientTab("13800000001");
        EditText search = (EditText) patientTab().findViewById(R.id.etSearch);
        ListView results = (ListView) patientTab().findViewById(R.id.resultListView);

        // Typing shows the result list instead of the grouped list. This single character matches
        // a note name, because the one hit's name does not contain it.
        search.setText("叔");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("刘伟", ((CustomerContact) results.getAdapter().getItem(0)).getName());
        search.setText("静");
        assertEquals("陈静", ((CustomerContact) results.getAdapter().getItem(0)).getName());
        shadowOf(results).performItemClick(0);
        assertEquals("2002/M2002", opened(shadowOf(main).getNextStartedActivity()));

        // Clearing the text hides the results and shows the grouped list again.
        search.setText("");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, patientTab().findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void theContactBookIsFetchedOncePerUser() throws Exception {
        signInToPatientTab("13800000001");
        // A backend change made after the first sync must not appear after a restart from the
        // launcher. The book is not fetched again for the same user, so the seeded grouping stays.
        MainScreen.consultant("contactEdit", "customerId", "2005", "memberId", "M2005", "info", "{\"groupId\":3}");
        MainScreen.closeAll();
        // launch returns the screen that the splash opens for a logged-in user, and it is opened
        // as the main screen.
        main = MainScreen.show(MainScreen.openMain(MainScreen.launch()).get(), R.id.rbTabPatient);
        assertEquals(SEEDED, grouped());

        // another doctor, after a logout from the settings
        MainScreen.show(main, R.id.rbTabMy).findViewById(R.id.item_basic_settings).performClick();
        Activity settings = MainScreen.open(Robolectric.buildActivity(SettingActivity_.class,
                shadowOf(main).getNextStartedActivity())).get();
        settings.findViewById(R.id.btn_logout).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        MainScreen.closeAll();
        // A different account has no contacts-loaded flag yet, so its book is fetched. It shows
        // its own groups, including an empty first group.
        main = MainScreen.signIn(MainScreen.open(Robolectric.buildActivity(LoginActivity_.class, login)).get(),
                "13800000004", "123456").get();
        MainScreen.show(main, R.id.rbTabPatient);
        assertEquals("未分组[] 哮喘[孙磊]", grouped());
    }
}

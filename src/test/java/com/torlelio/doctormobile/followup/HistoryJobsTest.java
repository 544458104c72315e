/*
 * Opens the follow-up history and plan detail screens straight from their classes with a null
 * intent through flow.open. The history test checks the patient row and the screen it leads to. It
 * then creates a plan for every patient picked in the selector, with a send date two days ahead,
 * and checks that the list and the backend's plans list grow to match. The detail test checks only
 * the title.
 */
package com.torlelio.doctormobile.followup;

import static com.torlelio.doctormobile.followup.Flow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.followup.FollowUpDetailActivity_;
import com.torlelio.doctormobile.activity.followup.FollowUpHistoryListActivity_;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The follow-up history and plan detail screens, which nothing opens, work when their intent starts them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    @Rule
    public final Flow flow = new Flow();

    @Test
    public void historyListsPatientsWithPlansAndCreatesAPlanForPickedPatients() throws Exception {
        flow.logIn();
        Activity history = flow.open(FollowUpHistoryListActivity_.class, null);
        // The history list starts with a single patient, read at row position 1.
        idleUntil(() -> shown(history) == 1);
        assertEquals("刘伟", text(row(list(history), 1), R.id.tvName));
        clickRow(list(history), 1);
        assertEquals("刘伟", text(flow.next(history), R.id.tvName));

        click(history, R.id.btnNavRight);
        Activity create = flow.next(history);
        click(create, R.id.layoutCustomer);
        Activity picker = flow.next(create);
        // Select-all picks six patients, the count the later list and state checks rely on.
        click(picker, R.id.imgSelectAll);
        assertEquals("6", text(picker, R.id.tvSelectedNum));
        click(picker, R.id.btnConfirm);
        flow.back(picker);
        // Spaces are removed before comparing, so the summary's spacing does not matter.
        assertEquals(",,,,,...等6人", text(create, R.id.tvCustomer).replace(" ", ""));
        type(create, R.id.etContent, "天气转凉，请注意保暖。");
        click(create, R.id.layoutSendMsgTime);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        confirm();
        click(create, R.id.btnSave);
        flow.back(create);
        // After the save, history lists each of the six picked patients.
        idleUntil(() -> shown(history) == 6);
        // The expected count is written as the two plans already in the state plus one per picked
        // patient.
        assertEquals(2 + 6, state("plans").length());
    }

    @Test
    public void planDetailScreenOpensByItsIntent() {
        // This test never signs in, so only the screen's title is checked.
        Activity detail = flow.open(FollowUpDetailActivity_.class, null);
        assertEquals(app().getString(R.string.title_follow_up_detail), text(detail, R.id.tvNavTitle));
    }
}

package com.torlelio.doctormobile.followup;

import static com.torlelio.doctormobile.followup.Flow.click;
import static com.torlelio.doctormobile.followup.Flow.clickRow;
import static com.torlelio.doctormobile.followup.Flow.dialog;
import static com.torlelio.doctormobile.followup.Flow.idleUntil;
import static com.torlelio.doctormobile.followup.Flow.row;
import static com.torlelio.doctormobile.followup.Flow.state;
import static com.torlelio.doctormobile.followup.Flow.text;
import static com.torlelio.doctormobile.followup.Flow.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.followup.FollowUpDetailActivity_;
import com.torlelio.doctormobile.activity.followup.FollowUpHistoryListActivity_;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E10: the follow-up history and plan detail screens, which nothing opens: they work when their intent starts them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private final Flow flow = new Flow();

    @After
    public void closeAll() {
        flow.close();
    }

    @Test
    public void historyListsPatientsWithPlansAndCreatesAPlanForPickedPatients() throws Exception {
        flow.logIn();
        Activity history = flow.open(FollowUpHistoryListActivity_.class, null);
        idleUntil(() -> TemplateJobsTest.shown(history) == 1);
        assertEquals("刘伟", text(row(TemplateJobsTest.rows(history), 1), R.id.tvName));
        clickRow(TemplateJobsTest.rows(history), 1);
        assertEquals("刘伟", text(flow.next(history).getWindow().getDecorView(), R.id.tvName));

        click(history.getWindow().getDecorView(), R.id.btnNavRight);
        Activity create = flow.next(history);
        View screen = create.getWindow().getDecorView();
        click(screen, R.id.layoutCustomer);
        Activity picker = flow.next(create);
        click(picker.getWindow().getDecorView(), R.id.imgSelectAll);
        assertEquals("6", text(picker.getWindow().getDecorView(), R.id.tvSelectedNum));
        click(picker.getWindow().getDecorView(), R.id.btnConfirm);
        flow.back(picker);
        assertEquals(",,,,,...等6人", text(screen, R.id.tvCustomer).replace(" ", ""));
        type(create, R.id.etContent, "天气转凉，请注意保暖。");
        click(screen, R.id.layoutSendMsgTime);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Flow.confirm();
        click(screen, R.id.btnSave);
        flow.back(create);
        idleUntil(() -> TemplateJobsTest.shown(history) == 6);
        assertEquals(2 + 6, state("plans").length());
    }

    @Test
    public void planDetailScreenOpensByItsIntent() throws Exception {
        Activity detail = flow.open(FollowUpDetailActivity_.class, null);
        assertEquals(Flow.app().getString(R.string.title_follow_up_detail), text(detail.getWindow().getDecorView(), R.id.tvNavTitle));
    }
}

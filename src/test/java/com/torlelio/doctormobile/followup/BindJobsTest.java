package com.torlelio.doctormobile.followup;

import static com.torlelio.doctormobile.followup.Flow.click;
import static com.torlelio.doctormobile.followup.Flow.clickRow;
import static com.torlelio.doctormobile.followup.Flow.confirm;
import static com.torlelio.doctormobile.followup.Flow.dialog;
import static com.torlelio.doctormobile.followup.Flow.find;
import static com.torlelio.doctormobile.followup.Flow.idleUntil;
import static com.torlelio.doctormobile.followup.Flow.row;
import static com.torlelio.doctormobile.followup.Flow.state;
import static com.torlelio.doctormobile.followup.Flow.text;
import static com.torlelio.doctormobile.followup.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E4, E5: bind a follow-up plan to a patient from the patient's detail; view and cancel a bound record. */
@RunWith(RobolectricTestRunner.class)
public class BindJobsTest {

    private final Flow flow = new Flow();

    @After
    public void closeAll() {
        flow.close();
    }

    /** The bind screen's first item: send time picked in the date-and-hour dialog, days from today at 8:00. */
    private static long pickFirstTime(ListView items, int days) {
        row(items, 0).findViewById(R.id.flupinterval).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog().findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        confirm();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void bindsTheSystemTemplateToAPatient() throws Exception {
        flow.logIn();
        Activity patient = flow.patient(2005);
        click(patient.getWindow().getDecorView(), R.id.layoutFollowUp);
        Activity manager = flow.next(patient);
        idleUntil(() -> TemplateJobsTest.shown(manager) == 2);
        clickRow(TemplateJobsTest.rows(manager), 1);
        Activity edit = flow.next(manager);
        ListView items = (ListView) edit.findViewById(R.id.listView);
        idleUntil(() -> items.getAdapter().getCount() == 3 + 1);
        long first = pickFirstTime(items, 2);
        click(edit.getWindow().getDecorView(), R.id.bindTemplateButton);
        flow.back(edit);
        flow.back(manager);
        assertEquals("高血压随访（系统）", text(patient.getWindow().getDecorView(), R.id.tvBindTemplateName));
        JSONObject record = find("records", "customerId", 2005);
        assertEquals("1", record.getString("templateId"));
        JSONArray its = record.getJSONArray("items");
        assertEquals(first, its.getJSONObject(0).getLong("planTime"));
        assertEquals(first + 14 * 86400, its.getJSONObject(1).getLong("planTime"));
        assertEquals(first + 44 * 86400, its.getJSONObject(2).getLong("planTime"));
    }

    @Test
    public void aFirstSendTimeInThePastIsRefused() throws Exception {
        flow.logIn();
        Activity patient = flow.patient(2005);
        click(patient.getWindow().getDecorView(), R.id.layoutFollowUp);
        Activity manager = flow.next(patient);
        click(manager.getWindow().getDecorView(), R.id.layoutCreateTemplate);
        Activity create = flow.next(manager);
        type(create, R.id.templateEdit, "孙磊的随访");
        ListView items = (ListView) create.findViewById(R.id.listView);
        ((EditText) row(items, 0).findViewById(R.id.flupedit)).setText("最近睡眠怎么样？");
        pickFirstTime(items, -1);
        click(create.getWindow().getDecorView(), R.id.bindTemplateButton);
        assertEquals(Flow.app().getString(R.string.tip_template_first_time_invalid), text(create.getWindow().getDecorView(), R.id.tvMessage));
        pickFirstTime(items, 1);
        click(create.getWindow().getDecorView(), R.id.bindTemplateButton);
        flow.back(create);
        flow.back(manager);
        assertEquals("孙磊的随访", text(patient.getWindow().getDecorView(), R.id.tvBindTemplateName));
        assertEquals("", find("records", "customerId", 2005).getString("templateId"));
    }

    @Test
    public void showsABoundRecordAndCancelsIt() throws Exception {
        flow.logIn();
        Activity patient = flow.patient(2004);
        View screen = patient.getWindow().getDecorView();
        idleUntil(() -> text(screen, R.id.tvBindTemplateName).equals("术后随访"));
        click(screen, R.id.layoutFollowUp);
        Activity record = flow.next(patient);
        ListView rows = TemplateJobsTest.rows(record);
        idleUntil(() -> TemplateJobsTest.shown(record) == 2);
        assertEquals("随访内容：术后一周，伤口情况如何？", text(row(rows, 1), R.id.tvText));
        assertEquals("患者反馈：伤口愈合得不错，不疼了。", text(row(rows, 1), R.id.tvReply));
        assertEquals("已发送", text(row(rows, 1), R.id.tvSendStatus));
        assertEquals("未发送", text(row(rows, 2), R.id.tvSendStatus));
        click(record.getWindow().getDecorView(), R.id.btnNavRight);
        confirm();
        flow.back(record);
        assertEquals(Flow.app().getString(R.string.title_no_record), text(screen, R.id.tvBindTemplateName));
        assertEquals(0, state("records").length());
    }
}

/*
 * Walks from a patient's detail screen into the follow-up manager and binds either the system
 * template or a new custom one. Each binding is read back from the detail screen and from the
 * backend's records list. Send times come from pickFirstTime, which sets the date dialog and
 * returns the expected epoch seconds to compare with each record item's planTime. The third test
 * cancels a bound record that patient 2004 already has, then checks the detail title and an empty
 * records list.
 */
package com.torlelio.doctormobile.followup;

import static com.torlelio.doctormobile.followup.Flow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bind a follow-up plan to a patient from the patient's detail; view and cancel a bound record. */
@RunWith(RobolectricTestRunner.class)
public class BindJobsTest {

    @Rule
    public final Flow flow = new Flow();

    @Before
    public void logIn() throws Exception {
        // This sets the rule's main screen, which flow.patient clicks through, so it must run
        // before any patient is opened.
        flow.logIn();
    }

    /** The first item's send time, picked in the date-and-hour dialog: days from today, at 8:00 (seconds). */
    private static long pickFirstTime(ListView items, int days) {
        // The first row's interval view opens the date-and-hour dialog that dialog() then finds.
        row(items, 0).findViewById(R.id.flupinterval).performClick();
        Calendar c = Calendar.getInstance();
        // add rolls the month and year over, e.g. two days after the 30th of a 31-day month is the
        // 1st.
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog().findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        confirm();
        // The expected time is the picked day at 08:00:00 local time. The milliseconds kept from
        // getInstance are dropped by the division by 1000.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void bindsTheSystemTemplateToAPatient() throws Exception {
        Activity patient = flow.patient(2005);
        click(patient, R.id.layoutFollowUp);
        Activity manager = flow.next(patient);
        // Waits until the manager's list holds two rows before clicking position 1.
        idleUntil(() -> shown(manager) == 2);
        clickRow(list(manager), 1);
        Activity edit = flow.next(manager);
        ListView items = (ListView) edit.findViewById(R.id.listView);
        idleUntil(() -> items.getAdapter().getCount() == 3 + 1);
        // Two days ahead, so the first send lies in the future.
        long first = pickFirstTime(items, 2);
        click(edit, R.id.bindTemplateButton);
        // Each back waits for the screen to finish, delivers its result and resumes the screen
        // below, so the detail screen is active again when its text is read.
        flow.back(edit);
        flow.back(manager);
        assertEquals("高血压随访（系统）", text(patient, R.id.tvBindTemplateName));
        JSONObject record = find("records", "customerId", 2005);
        assertEquals("1", record.getString("templateId"));
        JSONArray sends = record.getJSONArray("items");
        // Later sends are the first time plus whole days of 86400 s: 14 days for the second item
        // (first + 1209600) and 44 for the third (first + 3801600).
        assertEquals(first, sends.getJSONObject(0).getLong("planTime"));
        assertEquals(first + 14 * 86400, sends.getJSONObject(1).getLong("planTime"));
        assertEquals(first + 44 * 86400, sends.getJSONObject(2).getLong("planTime"));
    }

    @Test
    public void aFirstSendTimeInThePastIsRefused() throws Exception {
        Activity patient = flow.patient(2005);
        click(patient, R.id.layoutFollowUp);
        Activity manager = flow.next(patient);
        click(manager, R.id.layoutCreateTemplate);
        Activity create = flow.next(manager);
        type(create, R.id.templateEdit, "孙磊的随访");
        ListView items = (ListView) create.findViewById(R.id.listView);
        ((EditText) row(items, 0).findViewById(R.id.flupedit)).setText("最近睡眠怎么样？");
        // A time one day back must be refused with the invalid-first-time message in tvMessage;
        // one day ahead is then accepted.
        pickFirstTime(items, -1);
        click(create, R.id.bindTemplateButton);
        assertEquals(app().getString(R.string.tip_template_first_time_invalid), text(create, R.id.tvMessage));
        pickFirstTime(items, 1);
        click(create, R.id.bindTemplateButton);
        flow.back(create);
        flow.back(manager);
        assertEquals("孙磊的随访", text(patient, R.id.tvBindTemplateName));
        // A custom template binds with an empty templateId in the record, unlike the system
        // template's "1".
        assertEquals("", find("records", "customerId", 2005).getString("templateId"));
    }

    @Test
    public void showsABoundRecordAndCancelsIt() throws Exception {
        Activity patient = flow.patient(2004);
        // Patient 2004's bound template name appears only after loading, so the test waits for it
        // before opening the record.
        idleUntil(() -> text(patient, R.id.tvBindTemplateName).equals("术后随访"));
        click(patient, R.id.layoutFollowUp);
        Activity record = flow.next(patient);
        idleUntil(() -> shown(record) == 2);
        assertEquals("随访内容：术后一周，伤口情况如何？", text(row(list(record), 1), R.id.tvText));
        assertEquals("患者反馈：伤口愈合得不错，不疼了。", text(row(list(record), 1), R.id.tvReply));
        assertEquals("已发送", text(row(list(record), 1), R.id.tvSendStatus));
        assertEquals("未发送", text(row(list(record), 2), R.id.tvSendStatus));
        // The right navigation button asks for confirmation, and confirm presses the dialog's
        // positive button.
        click(record, R.id.btnNavRight);
        confirm();
        flow.back(record);
        assertEquals(app().getString(R.string.title_no_record), text(patient, R.id.tvBindTemplateName));
        // Cancelling removes the record from the backend, leaving the records list empty.
        assertEquals(0, state("records").length());
    }
}

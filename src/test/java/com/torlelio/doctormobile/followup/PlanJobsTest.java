/*
 * Reaches a patient's follow-up plan list through the detail screen, the chat and the chat's
 * more-menu dialog. From there it lists, deletes, edits and creates plans, and checks each change
 * in the backend's plans list. pickDate sets recheck dates through the date dialog. Private fields
 * of the create screen, imageUrl and audioUrl, are read by reflection and compared with what the
 * backend stored. The last test checks that a past recheck date and empty text are refused with
 * toasts.
 */
package com.torlelio.doctormobile.followup;

import static com.torlelio.doctormobile.followup.Flow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;

import com.torlelio.doctormobile.DeviceMedia;
import com.torlelio.doctormobile.ImageDecoderShadow;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.service.logic.SessionService_;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A patient's follow-up plans from the chat's more-menu; create, edit and delete a plan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ImageDecoderShadow.class, DeviceMedia.Microphone.class})
public class PlanJobsTest {

    @Rule
    public final Flow flow = new Flow();

    @Before
    public void logIn() throws Exception {
        flow.logIn();
    }

    /** Patient detail, "send message", then the chat's more-menu entry "follow-up". */
    private Activity plans(int customerId) throws Exception {
        Activity patient = flow.patient(customerId);
        click(patient, R.id.rowSendMessage);
        Activity chat = flow.next(patient);
        // The toolbar's right button opens the more-menu dialog, whose follow-up entry starts the
        // plan list.
        click(chat, R.id.ui_layout_toolbar_imgBtnRight);
        click(dialog().getWindow().getDecorView(), R.id.layoutFollowUp);
        return flow.next(chat);
    }

    private static void pickDate(Activity create, int id, int daysFromToday) {
        // Opens the date dialog from the given view; daysFromToday may be negative, e.g. -1 for
        // yesterday.
        click(create, id);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        confirm();
    }

    private static Object field(Activity a, String name) {
        // Reads a private field of the screen by reflection, e.g. audioUrl once a recording is
        // done.
        return ReflectionHelpers.getField(a, name);
    }

    @Test
    public void listsUnsentAndSentPlansAndDeletesAnUnsentOne() throws Exception {
        Activity plans = plans(2001);
        // Waits for two plans: position 1 holds the unfinished plan and position 2 the finished
        // one, as their titles show.
        idleUntil(() -> shown(plans) == 2);
        assertEquals("刘伟", text(plans, R.id.tvName));
        assertEquals("未完成的随访", text(row(list(plans), 1), R.id.tvItemTitle));
        assertEquals("下周二上午请来门诊复查。", text(row(list(plans), 1), R.id.tvContent));
        assertEquals("已完成的随访", text(row(list(plans), 2), R.id.tvItemTitle));
        // A long press on the sent plan is not consumed and offers no delete; on the unsent plan
        // it is consumed and opens a confirm dialog.
        assertFalse(longClickRow(list(plans), 2));
        assertTrue(longClickRow(list(plans), 1));
        confirm();
        idleUntil(() -> shown(plans) == 1);
        // After the delete, the backend no longer has plan id "2".
        assertNull(find("plans", "id", "2"));
    }

    @Test
    public void editsAnUnsentPlan() throws Exception {
        Activity plans = plans(2001);
        idleUntil(() -> shown(plans) == 2);
        clickRow(list(plans), 1);
        Activity edit = flow.next(plans);
        assertEquals("下周二上午请来门诊复查。", text(edit, R.id.etContent));
        type(edit, R.id.etContent, "下周三上午请来门诊复查，记得空腹。");
        pickDate(edit, R.id.layoutMeetTime, 12);
        click(edit, R.id.btnSave);
        flow.back(edit);
        assertEquals("下周三上午请来门诊复查，记得空腹。", text(row(list(plans), 1), R.id.tvContent));
        JSONObject plan = find("plans", "id", "2");
        assertEquals("下周三上午请来门诊复查，记得空腹。", plan.getJSONObject("content").getString("text"));
        // The stored send time is one day (86400 s) before the recheck time.
        assertEquals(plan.getLong("recheckTime") - 86400, plan.getLong("planTime"));
    }

    @Test
    public void createsAPlanWithTemplateImageVoiceAndPreview() throws Exception {
        Activity plans = plans(2005);
        click(plans, R.id.btnNavRight);
        Activity create = flow.next(plans);

        click(create, R.id.layoutModule);
        Activity templates = flow.next(create);
        idleUntil(() -> shown(templates) == 3);
        // Picking row 1 of the template list fills the content box once the template screen
        // returns.
        clickRow(list(templates), 1);
        flow.back(templates);
        assertEquals("请空腹复查血糖和糖化血红蛋白。", text(create, R.id.etContent));
        pickDate(create, R.id.layoutMeetTime, 10);

        flow.attachGalleryPicture(create, R.id.layoutAddImage);

        click(create, R.id.imgAddAudio);
        // The record button is held for 1100 ms of real time, and the test then waits for the
        // screen's audioUrl to be set.
        hold(create.findViewById(R.id.imgAddAudioPopup), 1100);
        idleUntil(() -> field(create, "audioUrl") != null);
        // the voice is the plan's alone: nothing for the chat below
        assertTrue(SessionService_.getInstance_(app()).listChatMessages(2005, 0, 99).stream().noneMatch(t -> t.getType() == 3));

        // The right navigation entry opens a preview of the unsaved form, with the same text and a
        // visible header image.
        click(create, R.id.layoutNaviRight);
        Activity preview = flow.next(create);
        assertEquals("请空腹复查血糖和糖化血红蛋白。", text(preview, R.id.tvContent));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgHeader).getVisibility());

        // Saving is done on the create screen even though the preview it started is never backed
        // out of.
        click(create, R.id.btnSave);
        flow.back(create);
        idleUntil(() -> shown(plans) == 1);
        JSONObject plan = find("plans", "customerId", 2005);
        // The backend stores the exact URLs the screen holds, as its first image and its first
        // voice.
        assertEquals(field(create, "imageUrl"), plan.getJSONObject("content").getJSONArray("images").getString(0));
        assertEquals(field(create, "audioUrl"), plan.getJSONObject("content").getJSONArray("voices").getString(0));
        assertEquals(plan.getLong("recheckTime") - 86400, plan.getLong("planTime"));
    }

    @Test
    public void aRecheckDateBeforeTodayAndAnEmptyTextAreRefused() throws Exception {
        Activity plans = plans(2005);
        click(plans, R.id.btnNavRight);
        Activity create = flow.next(plans);
        // Yesterday is refused with a toast, and the meet time stays blank.
        pickDate(create, R.id.layoutMeetTime, -1);
        assertEquals(app().getString(R.string.tip_select_date_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(create, R.id.tvMeetTime));
        Thread.sleep(1100); // the date check ignores a second pick within one second
        pickDate(create, R.id.layoutMeetTime, 3);
        // With a valid date but no text, saving is refused and no plan is stored for patient 2005.
        click(create, R.id.btnSave);
        assertEquals(app().getString(R.string.tip_follow_up_edit_content_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(find("plans", "customerId", 2005));
    }
}

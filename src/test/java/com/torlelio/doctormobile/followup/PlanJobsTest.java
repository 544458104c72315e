package com.torlelio.doctormobile.followup;

import static com.torlelio.doctormobile.followup.Flow.click;
import static com.torlelio.doctormobile.followup.Flow.clickRow;
import static com.torlelio.doctormobile.followup.Flow.confirm;
import static com.torlelio.doctormobile.followup.Flow.dialog;
import static com.torlelio.doctormobile.followup.Flow.find;
import static com.torlelio.doctormobile.followup.Flow.idleUntil;
import static com.torlelio.doctormobile.followup.Flow.longClickRow;
import static com.torlelio.doctormobile.followup.Flow.row;
import static com.torlelio.doctormobile.followup.Flow.text;
import static com.torlelio.doctormobile.followup.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torlelio.doctormobile.Gallery;
import com.torlelio.doctormobile.ImageDecoderShadow;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.event.RecordVoiceEvent;
import com.torlelio.doctormobile.operator.SoundRecorder;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** E6-E9: a patient's follow-up plans from the chat's more-menu; create, edit and delete a plan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageDecoderShadow.class)
public class PlanJobsTest {

    private final Flow flow = new Flow();

    @Before
    public void logIn() throws Exception {
        flow.logIn();
    }

    @After
    public void closeAll() {
        flow.close();
    }

    /** Patient detail, "send message", then the chat's more-menu entry "follow-up". */
    private Activity plans(int customerId) throws Exception {
        Activity patient = flow.patient(customerId);
        click(patient.getWindow().getDecorView(), R.id.rowSendMessage);
        Activity chat = flow.next(patient);
        click(chat.getWindow().getDecorView(), R.id.ui_layout_toolbar_imgBtnRight);
        click(dialog().getWindow().getDecorView(), R.id.layoutFollowUp);
        return flow.next(chat);
    }

    private static void pickDate(int id, Activity create, int daysFromToday) {
        click(create.getWindow().getDecorView(), id);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        confirm();
    }

    @Test
    public void listsUnsentAndSentPlansAndDeletesAnUnsentOne() throws Exception {
        Activity list = plans(2001);
        idleUntil(() -> TemplateJobsTest.shown(list) == 2);
        View unsent = row(TemplateJobsTest.rows(list), 1);
        assertEquals("刘伟", text(list.getWindow().getDecorView(), R.id.tvName));
        assertEquals("未完成的随访", text(unsent, R.id.tvItemTitle));
        assertEquals("下周二上午请来门诊复查。", text(unsent, R.id.tvContent));
        assertEquals("已完成的随访", text(row(TemplateJobsTest.rows(list), 2), R.id.tvItemTitle));
        assertFalse(longClickRow(TemplateJobsTest.rows(list), 2));
        assertTrue(longClickRow(TemplateJobsTest.rows(list), 1));
        confirm();
        idleUntil(() -> TemplateJobsTest.shown(list) == 1);
        assertNull(find("plans", "id", "2"));
    }

    @Test
    public void editsAnUnsentPlan() throws Exception {
        Activity list = plans(2001);
        idleUntil(() -> TemplateJobsTest.shown(list) == 2);
        clickRow(TemplateJobsTest.rows(list), 1);
        Activity edit = flow.next(list);
        assertEquals("下周二上午请来门诊复查。", text(edit.getWindow().getDecorView(), R.id.etContent));
        type(edit, R.id.etContent, "下周三上午请来门诊复查，记得空腹。");
        pickDate(R.id.layoutMeetTime, edit, 12);
        click(edit.getWindow().getDecorView(), R.id.btnSave);
        flow.back(edit);
        assertEquals("下周三上午请来门诊复查，记得空腹。", text(row(TemplateJobsTest.rows(list), 1), R.id.tvContent));
        JSONObject plan = find("plans", "id", "2");
        assertEquals("下周三上午请来门诊复查，记得空腹。", plan.getJSONObject("content").getString("text"));
        assertEquals(plan.getLong("recheckTime") - 86400, plan.getLong("planTime"));
    }

    /** Puts sound into the file the app's recorder named (Robolectric's recorder writes nothing). */
    public static class Microphone {
        public void onEventMainThread(RecordVoiceEvent event) throws Exception {
            try (FileOutputStream out = new FileOutputStream(SoundRecorder.getSoundLocalPath(Flow.app(), new Date(), event.getContent()))) {
                out.write("#!AMR\n voice".getBytes("UTF-8"));
            }
        }
    }

    @Test
    public void createsAPlanWithTemplateImageVoiceAndPreview() throws Exception {
        Activity list = plans(2005);
        click(list.getWindow().getDecorView(), R.id.btnNavRight);
        Activity create = flow.next(list);
        View screen = create.getWindow().getDecorView();

        click(screen, R.id.layoutModule);
        Activity templates = flow.next(create);
        idleUntil(() -> TemplateJobsTest.shown(templates) == 3);
        clickRow(TemplateJobsTest.rows(templates), 1);
        flow.back(templates);
        assertEquals("请空腹复查血糖和糖化血红蛋白。", text(screen, R.id.etContent));
        pickDate(R.id.layoutMeetTime, create, 10);

        Gallery.add("stubs/server/media/case_5001.png");
        click(screen, R.id.layoutAddImage);
        ((ViewGroup) create.findViewById(R.id.actionSheetPanel)).getChildAt(0).performClick();
        Activity picker = flow.next(create);
        GridView photos = (GridView) picker.findViewById(R.id.gvPhotos);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        click(picker.getWindow().getDecorView(), R.id.btnPhotoDone);
        flow.back(picker);
        idleUntil(() -> ReflectionHelpers.getField(create, "imageUrl") != null);

        Microphone microphone = new Microphone();
        EventBus.getDefault().register(microphone, 1);
        try {
            click(screen, R.id.imgAddAudio);
            Flow.hold(create.findViewById(R.id.imgAddAudioPopup), 1100);
            idleUntil(() -> ReflectionHelpers.getField(create, "audioUrl") != null);
        } finally {
            EventBus.getDefault().unregister(microphone);
        }

        click(screen, R.id.layoutNaviRight);
        Activity preview = flow.next(create);
        assertEquals("请空腹复查血糖和糖化血红蛋白。", text(preview.getWindow().getDecorView(), R.id.tvContent));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgHeader).getVisibility());

        click(screen, R.id.btnSave);
        flow.back(create);
        idleUntil(() -> TemplateJobsTest.shown(list) == 1);
        JSONObject plan = find("plans", "customerId", 2005);
        assertEquals(ReflectionHelpers.getField(create, "imageUrl"), plan.getJSONObject("content").getJSONArray("images").getString(0));
        assertEquals(ReflectionHelpers.getField(create, "audioUrl"), plan.getJSONObject("content").getJSONArray("voices").getString(0));
        assertEquals(plan.getLong("recheckTime") - 86400, plan.getLong("planTime"));
    }

    @Test
    public void aRecheckDateBeforeTodayAndAnEmptyTextAreRefused() throws Exception {
        Activity list = plans(2005);
        click(list.getWindow().getDecorView(), R.id.btnNavRight);
        Activity create = flow.next(list);
        View screen = create.getWindow().getDecorView();
        pickDate(R.id.layoutMeetTime, create, -1);
        assertEquals(Flow.app().getString(R.string.tip_select_date_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.tvMeetTime));
        Thread.sleep(1100); // the date check ignores a second pick within one second
        pickDate(R.id.layoutMeetTime, create, 3);
        click(screen, R.id.btnSave);
        assertEquals(Flow.app().getString(R.string.tip_follow_up_edit_content_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(find("plans", "customerId", 2005));
    }
}

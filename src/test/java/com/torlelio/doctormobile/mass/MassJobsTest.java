/*
 * Checks the mass-message screens reached from the tools tab, using the Flow rule to sign in and
 * to move between the screens the app starts. Before each test, the history screen is opened and
 * the test waits until one seeded entry shows. The tests open a detail, send a message with
 * recipients and an image, remove the image in the preview before sending, and send with no
 * recipients. Each result is checked on screen and in the backend's massMessages array, where the
 * seed holds one entry and a new send becomes index 1.
 */
package com.torlelio.doctormobile.mass;

import static com.torlelio.doctormobile.followup.Flow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.torlelio.doctormobile.ImageDecoderShadow;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.followup.Flow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Mass message history and detail from the tools tab; send a mass message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageDecoderShadow.class)
public class MassJobsTest {

    /**
     * Flow is a JUnit rule, so it wraps every test. Its statically imported helpers do the clicks,
     * typing, row lookups, waiting and backend reads.
     */
    @Rule
    public final Flow flow = new Flow();
    private Activity history;

    @Before
    public void openHistory() throws Exception {
        MainTabActivity_ main = flow.logIn();
        click(main, R.id.rbTabTool);
        click(main, R.id.tool_mass);
        history = flow.next(main);
        // The history loads asynchronously; the seed has one message, and each send test waits for
        // the count to become 2.
        idleUntil(() -> shown(history) == 1);
    }

    @Test
    public void historyRowOpensTheDetail() throws Exception {
        assertEquals("刘伟、王强等3人", text(row(list(history), 1), R.id.tvCustomers));
        clickRow(list(history), 1);
        Activity detail = flow.next(history);
        // The detail text arrives after a request, so the test waits for it to be non-empty before
        // comparing.
        idleUntil(() -> text(detail, R.id.tvText).length() > 0);
        assertEquals("春节期间门诊时间调整为每周二、四上午。", text(detail, R.id.tvText));
        assertEquals("刘伟、王强、周婷", text(detail, R.id.tvCustomerDetail));
        click(detail, R.id.openCustomerView);
        assertEquals("收起", text(detail, R.id.tvCustomerInfo));
    }

    @Test
    public void sendsToTwoPatientsWithAnImage() throws Exception {
        click(history, R.id.btnCreateMass);
        Activity create = flow.next(history);
        click(create, R.id.tv_add_customer);
        Activity picker = flow.next(create);
        // rows: group 未分组 (expanded), its patient 孙磊, then group 高血压 with two patients
        row((ListView) picker.findViewById(R.id.listView), 2).findViewById(R.id.imgCheck).performClick();
        assertEquals("2", text(picker, R.id.tvSelectedNum));
        click(picker, R.id.btnConfirm);
        flow.back(picker);
        type(create, R.id.etContent, "元旦期间门诊暂停一天，请合理安排复诊。");

        flow.attachGalleryPicture(create, R.id.onSelectImageClick);

        click(create, R.id.btnNavRight);
        // Sending finishes the create screen; back returns its result to the history, which then
        // reloads to two entries.
        flow.back(create);
        idleUntil(() -> shown(history) == 2);
        assertEquals("元旦期间门诊暂停一天，请合理安排复诊。", text(row(list(history), 1), R.id.tvText));
        JSONObject sent = state("massMessages").getJSONObject(1);
        assertEquals(2, sent.getJSONArray("customers").length());
        // The URL sent for the image must equal the create screen's imageUrl field, read by
        // reflection, so the picture upload and the message refer to the same image.
        assertEquals(ReflectionHelpers.getField(create, "imageUrl"), sent.getJSONObject("content").getJSONArray("images").getString(0));
    }

    @Test
    public void anImageRemovedInThePreviewIsNotSent() throws Exception {
        click(history, R.id.btnCreateMass);
        Activity create = flow.next(history);
        click(create, R.id.tv_add_customer);
        Activity picker = flow.next(create);
        // Row 1 is the patient 孙磊 under the expanded 未分组 group, so exactly one recipient is
        // picked.
        row((ListView) picker.findViewById(R.id.listView), 1).findViewById(R.id.imgCheck).performClick();
        click(picker, R.id.btnConfirm);
        flow.back(picker);
        type(create, R.id.etContent, "本周四下午停诊。");

        flow.attachGalleryPicture(create, R.id.onSelectImageClick);
        click(create, R.id.imgAddImage);
        Activity preview = flow.next(create);
        // Deleting the photo in the preview and going back must clear it from the create screen,
        // so the message is sent with an empty images array.
        click(preview, R.id.btnPhotoDelete);
        flow.back(preview);

        click(create, R.id.btnNavRight);
        flow.back(create);
        idleUntil(() -> shown(history) == 2);
        JSONObject content = state("massMessages").getJSONObject(1).getJSONObject("content");
        assertEquals("本周四下午停诊。", content.getString("text"));
        assertEquals(0, content.getJSONArray("images").length());
    }

    @Test
    public void recipientsAreRequired() throws Exception {
        click(history, R.id.btnCreateMass);
        Activity create = flow.next(history);
        type(create, R.id.etContent, "没有收件人的群发");
        click(create, R.id.btnNavRight);
        // With no recipients, sending only shows the invalid-customer toast, and the server still
        // holds just the seeded message.
        assertEquals(app().getString(R.string.tip_follow_up_customer_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, state("massMessages").length());
    }
}

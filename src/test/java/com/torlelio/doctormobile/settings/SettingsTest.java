/*
 * Tests the settings and help screens reached from the "my" tab: mobile change, password change,
 * push switch, About and help and feedback. Each test signs in, opens the screen, drives it and
 * checks the backend's doctor record through field(), the cached user through SignedIn.user() and
 * linked pages fetched from the backend. Verification codes come from StandIns.lastCode, which
 * returns the code last sent to a mobile, so requestCode must run first.
 */
package com.torlelio.doctormobile.settings;

import static com.torlelio.doctormobile.settings.SignedIn.mine;
import static com.torlelio.doctormobile.settings.SignedIn.next;
import static com.torlelio.doctormobile.settings.SignedIn.shows;
import static com.torlelio.doctormobile.settings.SignedIn.text;
import static com.torlelio.doctormobile.settings.SignedIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.settings.SettingActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Mobile number, password, push switch, About and help and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Matches the signed-in user's id as a string against each record and returns that key as a
     * string, so numeric fields compare as text; null if no record matches.
     */
    private static String field(String key) throws Exception {
        JSONArray all = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (d.getString("id").equals(SignedIn.user().getId() + "")) {
                return d.getString(key);
            }
        }
        return null;
    }

    /** Types the mobile and asks for a code; the countdown shows once the server sent it. */
    private static void requestCode(Activity a, String mobile) throws Exception {
        type(a, R.id.etMobile, mobile);
        a.findViewById(R.id.btnRequestValidCode).performClick();
        // The countdown label starting at 60 shows only after the server has sent the code.
        shows(a, R.id.btnRequestValidCode, a.getString(R.string.text_re_fetch) + "(60)");
    }

    @After
    public void tearDown() {
        MainScreen.closeAll();
    }

    @Test
    public void h7MobileChangesWithTheCodeFromTheOutbox() throws Exception {
        MainTabActivity_ main = SignedIn.as("13800000003", "123456");
        main.findViewById(R.id.rbTabMy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_basic_settings).performClick();
        // Built by hand rather than through mine() so the test holds the controller and can stop
        // and later restart the settings screen.
        ActivityController<SettingActivity_> settings = Robolectric.buildActivity(SettingActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("13800000003", text(settings.get(), R.id.tvMobile));
        settings.get().findViewById(R.id.rl_user_phone).performClick();
        Activity phone = next(settings.get());
        // Paused and stopped as the phone screen covers it, so restart().resume() below tests that
        // it reloads the mobile on return.
        settings.pause().stop();
        requestCode(phone, "13900000003");
        type(phone, R.id.etValidCode, StandIns.lastCode("13900000003"));
        phone.findViewById(R.id.btnConfirm).performClick();
        shows(phone, R.id.tvMessage, phone.getString(R.string.text_mobile_modify_success));
        assertEquals("13900000003", field("mobile"));
        // Both the backend and the cached user carry the new number.
        assertEquals("13900000003", SignedIn.user().getMobile());
        phone.finish();
        settings.restart().resume();
        assertEquals("13900000003", text(settings.get(), R.id.tvMobile));
    }

    @Test
    public void codeCountsOnlyForTheMobileItWasSentTo() throws Exception {
        Activity settings = mine(SignedIn.as("13800000003", "123456"), R.id.item_basic_settings);
        settings.findViewById(R.id.rl_user_phone).performClick();
        Activity phone = next(settings);
        requestCode(phone, "13900000003");
        // The code was sent to the 03 number, so confirming it for 09 must fail with the
        // changed-mobile error.
        type(phone, R.id.etMobile, "13900000009");
        type(phone, R.id.etValidCode, StandIns.lastCode("13900000003"));
        phone.findViewById(R.id.btnConfirm).performClick();
        shows(phone, R.id.tvMessage, phone.getString(R.string.error_mobile_changed));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the tip goes away
        type(phone, R.id.etMobile, "13900000003");
        // A code other than the one sent is refused by the server, and the mobile on record stays
        // unchanged.
        type(phone, R.id.etValidCode, "000000");
        phone.findViewById(R.id.btnConfirm).performClick();
        shows(phone, R.id.tvMessage, "验证码错误");
        assertEquals("13800000003", field("mobile"));
    }

    @Test
    public void h8NewPasswordLogsIn() throws Exception {
        Activity settings = mine(SignedIn.as("13800000003", "123456"), R.id.item_basic_settings);
        settings.findViewById(R.id.rl_change_pwd).performClick();
        Activity pwd = next(settings);
        requestCode(pwd, "13800000003");
        type(pwd, R.id.etValidCode, StandIns.lastCode("13800000003"));
        type(pwd, R.id.etPassword, "abc123");
        pwd.findViewById(R.id.btnConfirm).performClick();
        shows(pwd, R.id.tvMessage, pwd.getString(R.string.text_change_password_success));
        settings.findViewById(R.id.btn_logout).performClick();
        // Logging out opens the login screen; signing in there with abc123 checks that the new
        // password took effect.
        MainScreen.signIn((LoginActivity_) next(settings), "13800000003", "abc123");
    }

    @Test
    public void h9PushSwitchTogglesOnTheServer() throws Exception {
        Activity settings = mine(SignedIn.as("13800000001", "123456"), R.id.item_basic_settings);
        final ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.togglePushSwitch);
        // The switch starts on; tapping its row turns it off, and the record and cached user then
        // hold pushSwitch 1.
        assertTrue(toggle.isChecked());
        settings.findViewById(R.id.rl_push_message).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !toggle.isChecked();
            }
        });
        assertEquals("1", field("pushSwitch"));
        assertEquals(1, SignedIn.user().getPushSwitch());
    }

    private static String page(String url) throws Exception {
        // Strips the backend prefix, so url must start with StandIns.BACKEND.
        return StandIns.http("GET", url.substring(StandIns.BACKEND.length()));
    }

    @Test
    public void h10AboutShowsTheVersionOffersShareProtocolAndContactAndChecksForUpdates() throws Exception {
        Activity settings = mine(SignedIn.as("13800000001", "123456"), R.id.item_basic_settings);
        settings.findViewById(R.id.rl_about_us).performClick();
        Activity about = next(settings);
        assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
                text(about, R.id.tvVersion));

        about.findViewById(R.id.layout_share).performClick();
        // Sharing starts a chooser, so the actual share intent is its EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share URL is formatted with the signed-in doctor's code, and its page names the
        // inviting doctor.
        String url = about.getString(R.string.text_share_url, "YH100001");
        assertEquals(about.getString(R.string.text_share_content) + url, share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(page(url).contains("张明医生邀请您使用医护医生"));

        about.findViewById(R.id.layout_protocol).performClick();
        url = shadowOf(about).getNextStartedActivity().getStringExtra("url");
        assertEquals(about.getString(R.string.url_protocol), url);
        assertTrue(page(url).contains("用户协议"));

        about.findViewById(R.id.layout_contact_us).performClick();
        Activity contact = next(about);
        contact.findViewById(R.id.layout_call_center).performClick();
        assertEquals("tel:4000000000", shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.layout_online_web).performClick();
        url = shadowOf(contact).getNextStartedActivity().getStringExtra("url");
        assertTrue(page(url).contains("客服电话"));

        about.findViewById(R.id.layout_check_version).performClick();
        // One second of main-looper time lets the version check answer and its tip show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(about.getString(R.string.tip_update_no_new), text(about, R.id.tvMessage));
    }

    @Test
    public void h11HelpPagesOpenAndFeedbackIsTaken() throws Exception {
        Activity help = mine(SignedIn.as("13800000001", "123456"), R.id.help_and_feedback_layout);
        help.findViewById(R.id.layout_function_introduction).performClick();
        assertTrue(page(shadowOf(help).getNextStartedActivity().getStringExtra("url")).contains("功能介绍"));
        help.findViewById(R.id.layout_question).performClick();
        assertTrue(page(shadowOf(help).getNextStartedActivity().getStringExtra("url")).contains("常见问题"));

        help.findViewById(R.id.layout_feedback).performClick();
        Activity feedback = next(help);
        type(feedback, android.R.id.edit, "希望增加夜间模式");
        // Sending clears the field, and reopening feedback lists the sent text.
        feedback.findViewById(android.R.id.button1).performClick();
        assertEquals("", text(feedback, android.R.id.edit));
        help.findViewById(R.id.layout_feedback).performClick();
        assertTrue(text(next(help), android.R.id.text1).contains("希望增加夜间模式"));
    }
}

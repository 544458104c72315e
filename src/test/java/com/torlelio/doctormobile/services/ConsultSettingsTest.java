/*
 * Tests the consult settings screen, opened from the "my" tab after signing in as "13800000001".
 * Each setting is changed through a preset button or a custom entry screen. The tests then wait
 * for the settings screen's text, check the doctor record on the server through doctor(), and
 * reopen the screen to see the value again. One test changes the server's values after sign-in to
 * show that the screen reads them. @After closes every screen so each test starts from none.
 */
package com.torlelio.doctormobile.services;

import static com.torlelio.doctormobile.services.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.settings.consult.ConsultFeeActivity_;
import com.torlelio.doctormobile.activity.settings.consult.ConsultQuestionLimitActivity_;
import com.torlelio.doctormobile.activity.settings.consult.ConsultSettingsActivity_;
import com.torlelio.doctormobile.activity.settings.consult.ConsultTimeLimitActivity_;
import com.torlelio.doctormobile.activity.settings.consult.CustomFeeActivity_;
import com.torlelio.doctormobile.activity.settings.consult.CustomQuestionLimitActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** I1-I6: the consult settings, each set on its screen, shown on reopening and kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class ConsultSettingsTest {

    /**
     * Kept so that open() signs in only once per test, while later calls reuse the same main tab.
     */
    private MainTabActivity_ main;

    @After
    public void tearDown() {
        MainScreen.closeAll();
    }

    /** Signs in as the certified doctor and opens the consult settings from the "my" tab. */
    private ConsultSettingsActivity_ open() throws Exception {
        if (main == null) {
            main = Screens.signIn("13800000001");
        }
        return fromTab(main, R.id.rbTabMy, R.id.item_consult_settings, ConsultSettingsActivity_.class);
    }

    /** Leaves the settings and opens them again: the values come from the stored user, then the server. */
    private ConsultSettingsActivity_ reopen(ConsultSettingsActivity_ settings) throws Exception {
        settings.onBackPressed();
        return open();
    }

    /**
     * A toggle's checked state is how the tests read each on/off setting.
     */
    private static boolean on(ConsultSettingsActivity_ settings, int id) {
        return ((ToggleButton) settings.findViewById(id)).isChecked();
    }

    @Test
    public void settingsShowWhatTheServerHolds() throws Exception {
        main = Screens.signIn("13800000001");
        // changed on another device after this one signed in
        MainScreen.consultant("setConsultPrice", "price", "120");
        MainScreen.consultant("setConsultQuestionLimit", "questionNum", "10");
        MainScreen.consultant("setConsultTimeLimit", "hours", "12");
        MainScreen.consultant("setPauseSwitch", "pauseEnable", "1");
        // The values were set after sign-in, so showing them proves the screen asks the server
        // rather than relying only on what was stored at sign-in.
        ConsultSettingsActivity_ settings = open();
        // The fee is shown with one decimal, as "120.0元".
        untilText(settings, R.id.tvFee, "120.0元");
        assertEquals("12小时 10次", text(settings, R.id.tvTimeLimit) + " " + text(settings, R.id.tvQuestionLimit));
        // First-free is on here without being set, matching the starting state that
        // firstConsultFreeAndPauseSwitch asserts.
        assertTrue(on(settings, R.id.toggleFirstFree));
        assertTrue(on(settings, R.id.togglePauseService));
    }

    @Test
    public void feeFromAPresetThenTypedIn() throws Exception {
        ConsultSettingsActivity_ settings = open();
        ConsultFeeActivity_ fees = tap(settings, R.id.btnFeeSetting, ConsultFeeActivity_.class);
        // The third preset stores fee 100, and the screen shows it as "100.0元". The fee screen
        // finishes on its own after the choice.
        fees.findViewById(R.id.btnThird).performClick();
        untilText(settings, R.id.tvFee, "100.0元");
        assertTrue(fees.isFinishing());
        assertEquals(100, doctor().getInt("fee"));

        fees = tap(settings, R.id.btnFeeSetting, ConsultFeeActivity_.class);
        CustomFeeActivity_ custom = tap(fees, R.id.btnCustomFee, CustomFeeActivity_.class);
        type(custom, R.id.etFee, "30");
        custom.findViewById(R.id.btnNavRight).performClick();
        // under the 50 that the screen names
        assertEquals(custom.getString(R.string.text_phone_fee_custom_invalid), ShadowToast.getTextOfLatestToast());
        // 88 passes. Saving it closes both the custom screen and the fee list, and the settings
        // screen shows "88.0元".
        type(custom, R.id.etFee, "88");
        custom.findViewById(R.id.btnNavRight).performClick();
        untilText(settings, R.id.tvFee, "88.0元");
        assertTrue(custom.isFinishing() && fees.isFinishing());
        assertEquals(88, doctor().getInt("fee"));
        untilText(reopen(settings), R.id.tvFee, "88.0元");
    }

    @Test
    public void questionLimitFromAPresetThenTypedIn() throws Exception {
        ConsultSettingsActivity_ settings = open();
        // Before any change the question limit shows "不限".
        assertEquals("不限", text(settings, R.id.tvQuestionLimit));
        ConsultQuestionLimitActivity_ limits = tap(settings, R.id.btnQuestionLimitSetting,
                ConsultQuestionLimitActivity_.class);
        // The second preset is 10 questions. The custom path below stores 15.
        limits.findViewById(R.id.btnSecond).performClick();
        untilText(settings, R.id.tvQuestionLimit, "10次");
        assertEquals(10, doctor().getInt("questionLimit"));

        limits = tap(settings, R.id.btnQuestionLimitSetting, ConsultQuestionLimitActivity_.class);
        CustomQuestionLimitActivity_ custom = tap(limits, R.id.btnCustomLimit, CustomQuestionLimitActivity_.class);
        type(custom, R.id.etLimit, "15");
        custom.findViewById(R.id.btnNavRight).performClick();
        untilText(settings, R.id.tvQuestionLimit, "15次");
        assertTrue(custom.isFinishing() && limits.isFinishing());
        assertEquals(15, doctor().getInt("questionLimit"));
        untilText(reopen(settings), R.id.tvQuestionLimit, "15次");
    }

    @Test
    public void replyTimeLimit() throws Exception {
        ConsultSettingsActivity_ settings = open();
        // The third preset for the reply time is 48 hours.
        tap(settings, R.id.btnTimeLimitSetting, ConsultTimeLimitActivity_.class)
                .findViewById(R.id.btnThird).performClick();
        untilText(settings, R.id.tvTimeLimit, "48小时");
        assertEquals(48, doctor().getInt("timeLimit"));
        untilText(reopen(settings), R.id.tvTimeLimit, "48小时");
    }

    @Test
    public void firstConsultFreeAndPauseSwitch() throws Exception {
        final ConsultSettingsActivity_ settings = open();
        assertTrue(on(settings, R.id.toggleFirstFree));
        assertFalse(on(settings, R.id.togglePauseService));
        // Each button flips its toggle and sends the change. The poll waits for both toggles to
        // flip before the server is checked for firstFreeSwitch 0 and isPause 1.
        settings.findViewById(R.id.btnFirstFree).performClick();
        settings.findViewById(R.id.btnPauseService).performClick();
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return !on(settings, R.id.toggleFirstFree) && on(settings, R.id.togglePauseService);
            }
        });
        assertEquals(0, doctor().getInt("firstFreeSwitch"));
        assertEquals(1, doctor().getInt("isPause"));

        final ConsultSettingsActivity_ again = reopen(settings);
        // The reopened screen is left to settle before its toggles are read.
        MainScreen.idle();
        assertFalse(on(again, R.id.toggleFirstFree));
        assertTrue(on(again, R.id.togglePauseService));
    }
}

/*
 * Walks registration from the Login screen through two screens, each started for result. setUp
 * opens step one from the register link and keeps the intent it was started with. stepOne()
 * requests a code and waits until the button shows the re-fetch label. It then types the code from
 * the outbox and a password, and waits for step two to start. The completion test hands each
 * result back by hand: step two's result to step one, and step one's result to Login. It then
 * checks the main screen starts, the record's fields, and the new doctor's chat login. The last
 * test runs step one's refusals in order on one screen.
 */
package com.torlelio.doctormobile.activity;

import static com.torlelio.doctormobile.activity.Screens.doctor;
import static com.torlelio.doctormobile.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Registration in two steps from the Login screen, with the SMS code from the outbox. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * No record exists for this mobile until step one succeeds; the last test asserts it is still
     * null after a refused step one.
     */
    private static final String MOBILE = "13900000011";

    private LoginActivity_ login;
    /**
     * Kept so that step one's result can later be delivered to Login against the intent that
     * started step one.
     */
    private ShadowActivity.IntentForResult started;
    private RegBaseInfoActivity_ step1;
    /**
     * Set by stepOne() and used to deliver step two's result back to step one.
     */
    private Intent step2Intent;

    @Before
    public void setUp() throws Exception {
        MainScreen.freshProcess();
        login = MainScreen.loginScreen();
        login.findViewById(R.id.tvRegister).performClick();
        started = shadowOf(login).getNextStartedActivityForResult();
        step1 = (RegBaseInfoActivity_) Screens.open(started.intent);
    }

    private void requestCode(String mobile) throws Exception {
        type(step1, R.id.etMobile, mobile);
        step1.findViewById(R.id.btnRequestValidCode).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The re-fetch label appears once the code was sent and the countdown began.
                return ((TextView) step1.findViewById(R.id.btnRequestValidCode)).getText().toString()
                        .startsWith(step1.getString(R.string.text_re_fetch));
            }
        });
    }

    /** Step 1 as a user fills it: mobile, the code from the outbox, password; returns step 2. */
    private Activity stepOne() throws Exception {
        requestCode(MOBILE);
        type(step1, R.id.etValidCode, StandIns.lastCode(MOBILE));
        type(step1, R.id.etPassword, "abc123");
        step1.findViewById(R.id.btnNext).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Peek leaves the entry in place, so the get on the next line still finds it.
                return shadowOf(step1).peekNextStartedActivityForResult() != null;
            }
        });
        step2Intent = shadowOf(step1).getNextStartedActivityForResult().intent;
        return Screens.open(step2Intent);
    }

    private String tip(Activity a) throws Exception {
        // Runs pending main-looper work first, so a tip posted by the click is on screen before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView tv = (TextView) a.findViewById(R.id.tvMessage);
        String text = tv == null ? null : tv.getText().toString();
        // Moves the clock five seconds so the tip is removed. Without this, the next lookup could
        // find the old tvMessage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the crouton goes away
        return text;
    }

    @Test
    public void stepOneCreatesTheAccountAndOpensStepTwo() throws Exception {
        // Register from the Login screen uses request code 10016.
        assertEquals(10016, started.requestCode);
        Activity step2 = stepOne();
        assertTrue(step2 instanceof RegDetailInfoActivity_);
        // Step one alone creates the record with regFinished still false.
        assertFalse(doctor(MOBILE).getBoolean("regFinished"));
    }

    @Test
    public void stepTwoPicksHospitalDeptTitleAndTheNewDoctorLogsIn() throws Exception {
        final Activity step2 = stepOne();
        type(step2, R.id.etUserName, "赵医生");
        Screens.pick(step2, R.id.tvHospital, "福建省", "福州市", "福州市第一人民医院");
        Screens.pick(step2, R.id.tvDept, "儿科");
        Screens.pick(step2, R.id.tvTitle, "主治医师");
        // This invite code ends up as commendId 100001 in the record.
        type(step2, R.id.etInviteCode, "YH100001");
        step2.findViewById(R.id.btnSubmit).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return step2.isFinishing();
            }
        });
        // step 2 -> step 1 -> Login, as the activities hand their results back
        shadowOf(step1).receiveResult(step2Intent, shadowOf(step2).getResultCode(),
                shadowOf(step2).getResultIntent());
        // Step one finishes as soon as it gets step two's result. Only after that does it carry a
        // result for Login.
        assertTrue(step1.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(step1).getResultCode(), shadowOf(step1).getResultIntent());
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity_.class.getName(), next.getComponent().getClassName());

        JSONObject d = doctor(MOBILE);
        assertTrue(d.getBoolean("regFinished"));
        // Fields are joined with "|", for example hospital|dept|title|100001.
        assertEquals("福州市第一人民医院|儿科|主治医师|100001", d.getString("hospitalName") + "|"
                + d.getString("deptName") + "|" + d.getString("titleName") + "|" + d.getInt("commendId"));
        // The chat user is "1_" followed by the new record's id. The test waits because the chat
        // login happens after the main screen starts.
        final String jid = "1_" + d.getInt("id") + "@";
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return XmppConnection.getConnection().isAuthenticated()
                        && XmppConnection.getConnection().getUser().startsWith(jid);
            }
        });
    }

    @Test
    public void stepOneRefusesShortMobileShortCodeChangedMobileAndWrongCode() throws Exception {
        // Seven digits are refused by a toast before any request is made. lastCode returning null
        // shows no code was sent.
        type(step1, R.id.etMobile, "1390000");
        step1.findViewById(R.id.btnRequestValidCode).performClick();
        assertEquals(step1.getString(R.string.error_mobile_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(StandIns.lastCode("1390000"));

        requestCode(MOBILE);
        type(step1, R.id.etPassword, "abc123");
        // A two-digit code gets the blank-code tip, so the tip covers short codes too.
        type(step1, R.id.etValidCode, "12");
        step1.findViewById(R.id.btnNext).performClick();
        assertEquals(step1.getString(R.string.error_valid_code_blank), tip(step1));

        type(step1, R.id.etValidCode, StandIns.lastCode(MOBILE));
        // A correct code with a changed mobile is refused with the changed-mobile tip.
        type(step1, R.id.etMobile, "13900000012");
        step1.findViewById(R.id.btnNext).performClick();
        assertEquals(step1.getString(R.string.error_mobile_changed), tip(step1));

        type(step1, R.id.etMobile, MOBILE);
        // Picks a code that differs from the real one: 111111 if the real code happens to be
        // 000000.
        type(step1, R.id.etValidCode, "000000".equals(StandIns.lastCode(MOBILE)) ? "111111" : "000000");
        step1.findViewById(R.id.btnNext).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return step1.findViewById(R.id.tvMessage) != null;
            }
        });
        // The wrong-code message comes from the server, hence the wait for tvMessage above.
        assertEquals("验证码错误", tip(step1));
        // No record is created when step one is refused.
        assertNull(doctor(MOBILE));
    }
}

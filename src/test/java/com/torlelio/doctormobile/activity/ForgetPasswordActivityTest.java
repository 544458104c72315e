/*
 * Starts each test on the forgot-password screen, opened from Login, with a code already requested
 * for a seeded mobile. One test resets with the right code and then signs in with the new
 * password. The other is refused twice: once by a toast when the mobile changes after the code was
 * sent, and once by the server's message for a wrong code. It then checks the stored password is
 * unchanged. setUp's wait means both tests start only after the request has completed on both
 * sides.
 */
package com.torlelio.doctormobile.activity;

import static com.torlelio.doctormobile.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, from the Login screen; the new password then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    /**
     * A seeded account whose user id is 100003.
     */
    private static final String MOBILE = "13800000003";

    private LoginActivity_ login;
    private ForgetPasswordActivity_ forget;

    @Before
    public void setUp() throws Exception {
        MainScreen.freshProcess();
        login = MainScreen.loginScreen();
        login.findViewById(R.id.tvForgetPassword).performClick();
        forget = (ForgetPasswordActivity_) Screens.open(shadowOf(login).getNextStartedActivity());
        type(forget, R.id.etMobile, MOBILE);
        forget.findViewById(R.id.btnRequestValidCode).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A code in the outbox shows the backend sent it. The disabled button shows the
                // screen handled the success.
                return StandIns.lastCode(MOBILE) != null && !forget.findViewById(R.id.btnRequestValidCode).isEnabled();
            }
        });
    }

    private void confirm(String code, String password) {
        type(forget, R.id.etValidCode, code);
        type(forget, R.id.etPassword, password);
        forget.findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void resetWithTheCodeFromTheOutboxThenTheNewPasswordLogsIn() throws Exception {
        // Types the code from the outbox, as a user would from the SMS.
        confirm(StandIns.lastCode(MOBILE), "newpass1");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return forget.isFinishing();
            }
        });
        // Finishing the screen leads back to a fresh Login screen.
        LoginActivity_ again = (LoginActivity_) Screens.open(shadowOf(forget).getNextStartedActivity());
        MainScreen.signIn(again, MOBILE, "newpass1");
        // The saved user id shows the new password signed in.
        assertEquals(100003, YihuSharedPrefrence.getUserId(again));
    }

    @Test
    public void mobileChangedAfterTheCodeOrAWrongCodeIsRefused() throws Exception {
        String code = StandIns.lastCode(MOBILE);
        type(forget, R.id.etMobile, "13800000004");
        confirm(code, "newpass1");
        // The toast is asserted without waiting, so this refusal happens on the screen itself
        // before any request.
        assertEquals(forget.getString(R.string.error_mobile_changed), ShadowToast.getTextOfLatestToast());

        type(forget, R.id.etMobile, MOBILE);
        // Picks a code that differs from the real one: 111111 if the real code happens to be
        // 000000.
        confirm("000000".equals(code) ? "111111" : "000000", "newpass1");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return forget.findViewById(R.id.tvMessage) != null;
            }
        });
        // The wrong-code message appears only after the server answers, hence the wait for
        // tvMessage.
        assertEquals("验证码错误", ((TextView) forget.findViewById(R.id.tvMessage)).getText().toString());
        // The backend record still holds the seeded password.
        assertEquals("123456", Screens.doctor(MOBILE).getString("password"));
    }
}

/*
 * Signs in on the Login screen against the backend and the XMPP server. It covers a seeded account
 * reaching chat, a blank user name, a wrong password, and an account whose registration is
 * unfinished. The unfinished path starts step two for result. The test fills in step two and waits
 * for it to finish, then hands its result code back to Login by hand, because Robolectric does not
 * deliver it. Login then finishes and starts the main screen. setUp gives every test a fresh
 * process and Login screen, and submit() fills both fields before clicking.
 */
package com.torlelio.doctormobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Log in against the backend stand-in and prosody; blank account, wrong password, unfinished registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity_ login;

    @Before
    public void setUp() throws Exception {
        MainScreen.freshProcess();
        login = MainScreen.loginScreen();
    }

    private void submit(String account, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void seededAccountReachesTheMainScreenAndChat() throws Exception {
        MainScreen.signIn(login, "13800000001", "123456");
        // The chat user is "1_" followed by doctor id 100001 and then the server part.
        assertTrue(XmppConnection.getConnection().getUser().startsWith("1_100001@"));
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        ((EditText) login.findViewById(R.id.etPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.error_username_blank), ShadowToast.getTextOfLatestToast());

        submit("13800000001", "wrong");
        // The server's reason shows up in tvMessage only after the response, so the test waits for
        // that view.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.tvMessage) != null;
            }
        });
        assertEquals("密码错误", ((TextView) login.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void unfinishedRegistrationOpensStepTwoThenLogsIn() throws Exception {
        // This seeded account is registered, but its registration is not finished.
        submit("13800000002", "654321");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Step two is started with request code 10017. Registration from the Login screen starts
        // step one with 10016.
        assertEquals(10017, started.requestCode);
        final Activity step2 = Screens.open(started.intent);
        Screens.type(step2, R.id.etUserName, "钱医生");
        // Picks the hospital by the texts shown, province first.
        Screens.pick(step2, R.id.tvHospital, "北京市", "北京市东城医院");
        Screens.pick(step2, R.id.tvDept, "普通内科");
        Screens.pick(step2, R.id.tvTitle, "住院医师");
        step2.findViewById(R.id.btnSubmit).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return step2.isFinishing();
            }
        });
        // Passes step two's result code with no data intent.
        shadowOf(login).receiveResult(started.intent, shadowOf(step2).getResultCode(), null);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainTabActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The backend record now marks the registration finished.
        assertTrue(Screens.doctor("13800000002").getBoolean("regFinished"));
    }
}

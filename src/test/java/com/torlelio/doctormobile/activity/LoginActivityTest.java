package com.torlelio.doctormobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.asmack.service.XmppConnection;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A2: log in against the backend stand-in and prosody. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity_ login;

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    private void submit(String account, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void seededAccountReachesTheMainScreenAndChat() throws Exception {
        submit("13800000001", "123456");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity_.class.getName(), next.getComponent().getClassName());
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return XmppConnection.getConnection().isAuthenticated();
            }
        });
        assertTrue(XmppConnection.getConnection().getUser().startsWith("1_100001@"));
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        submit("13800000001", "wrong");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.tvMessage) != null;
            }
        });
        TextView tip = (TextView) login.findViewById(R.id.tvMessage);
        assertNotNull(tip);
        assertEquals("密码错误", tip.getText().toString());
    }
}

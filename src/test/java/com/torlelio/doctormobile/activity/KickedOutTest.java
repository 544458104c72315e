/*
 * Signs in one seeded doctor and runs the background chat service until its XMPP login succeeds.
 * It then logs the same chat account in over a second connection and waits for the first main
 * screen to finish. After that it checks four things: the next screen is Login, the saved token is
 * empty, the tip is in a toast, and Login built from that intent shows the same tip in a dialog.
 */
package com.torlelio.doctormobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.service.SmackService;
import com.torlelio.doctormobile.util.SecurityUtils;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A second login of the same account elsewhere sends the doctor back to Login with the tip. */
@RunWith(RobolectricTestRunner.class)
public class KickedOutTest {

    @Test
    public void secondLoginElsewhereSendsTheFirstBackToLoginWithTheTip() throws Exception {
        MainScreen.freshProcess();
        final MainTabActivity_ main = MainScreen.signIn("13800000001", "123456").get();
        // the background pass that MainTab starts (and its alarm repeats) logs in again
        Robolectric.buildService(SmackService.class).create().startCommand(0, 1);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for three conditions: a connection exists, it is authenticated, and the
                // manual-login flag is false. The flag defaults to true when unset, so a missing
                // flag keeps the wait going.
                return XmppConnection.getCurrentConnection() != null
                        && XmppConnection.getCurrentConnection().isAuthenticated()
                        && !main.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE)
                                .getBoolean("loginXmppManually", true);
            }
        });

        // Opens a second XMPP connection to the local server on port 5222, with service name
        // localhost.
        XMPPConnection elsewhere = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        try {
            elsewhere.connect();
            // Uses the "1_" + id user name the other tests assert, a password that
            // SecurityUtils.rsaEncrypt builds from "id|password", and resource "android".
            elsewhere.login("1_100001", SecurityUtils.rsaEncrypt("100001|123456"), "android");
            StandIns.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return main.isFinishing();
                }
            });
        } finally {
            // Disconnecting in finally ends the second session even when the wait fails.
            elsewhere.disconnect();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        // An empty token means the first session's login was cleared.
        assertEquals("", YihuSharedPrefrence.getToken(main));
        String tip = "您的账号已在其他设备上登录。如非本人操作，请及时修改密码。";
        assertEquals(tip, ShadowToast.getTextOfLatestToast());

        // Login receives the intent that the main screen started, so it can show the tip from it.
        Robolectric.buildActivity(LoginActivity_.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(tip, ((TextView) dialog.findViewById(R.id.tvTipContent)).getText().toString());
    }
}

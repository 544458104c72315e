/*
 * Checks the push path end to end. After sign-in, the client id stored in the igexin preferences
 * must show up on the backend as doctor 100001's pushClientId. A broadcast built the way the SDK
 * sends one then carries a payload that must become a notification. That notification's content
 * intent must target the main screen with the from-alert action, and opening the main screen with
 * it must clear the notification. Each run starts a new process and destroys the screens it
 * opened.
 */
package com.torlelio.doctormobile.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity;
import com.torlelio.doctormobile.activity.MainTabActivity_;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push client id reaches the server; a pushed message's notification opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiPushReceiverTest {

    /**
     * The id used to look up the notification, both when checking it is posted and when checking
     * it is cleared.
     */
    private static final int NOTIFICATION_ID = 49828145;

    @Before
    public void setUp() throws Exception {
        MainScreen.freshProcess();
    }

    @After
    public void tearDown() {
        MainScreen.closeAll();
    }

    /**
     * Reads doctor 100001's pushClientId from the backend state. It returns null when that doctor
     * is absent, and optString returns an empty string when the id is not stored yet, so either
     * way the wait below keeps polling.
     */
    private static String serverClientId() throws Exception {
        JSONArray doctors = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getInt("id") == 100001) {
                return doctors.getJSONObject(i).optString("pushClientId");
            }
        }
        return null;
    }

    @Test
    public void theClientIdReachesTheServerAndANotificationTapOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainScreen.signIn("13800000001", "123456");
        final String clientId = app.getSharedPreferences("igexin", Context.MODE_PRIVATE).getString("clientid", null);
        assertNotNull(clientId);
        // The client id may reach the server after signIn returns, so the test polls until the two
        // ids match instead of asserting once.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return clientId.equals(serverClientId());
            }
        });

        // the push service hands a message to the app the way the SDK does
        Intent push = new Intent(PushManager.ACTION).setPackage(app.getPackageName());
        push.putExtra("action", 10001);
        // The payload is sent as UTF-8 bytes, and the notification text must decode back to the
        // same string.
        push.putExtra("payload", "您有新的预约".getBytes("UTF-8"));
        app.sendBroadcast(push);
        // Idling lets the broadcast be delivered and the notification be posted before it is read.
        MainScreen.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(NOTIFICATION_ID);
        assertEquals("您有新的预约", shadowOf(shown).getContentText().toString());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.ACTION_FROMALERT, tap.getAction());
        assertEquals(MainTabActivity_.class.getName(), tap.getComponent().getClassName());
        // Opening the main screen with the tap's intent must cancel the notification with the same
        // id.
        MainScreen.openMain(tap);
        assertNull(shadowOf(nm).getNotification(NOTIFICATION_ID));
    }
}

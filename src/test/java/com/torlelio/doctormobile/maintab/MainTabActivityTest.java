/*
 * Exercises the main tab screen after signing in with the first seeded account. Each tab opens its
 * fragment, a patient's chat message puts a dot on the chat tab icon, and the me tab shows the
 * loaded profile. The confirm-order guide stays hidden once dismissed, stopping the screen marks
 * the doctor offline on the backend, and the start-up update check reports no update. Each test
 * starts in a fresh process, and tearDown destroys the opened screens and clears the static update
 * listener.
 */
package com.torlelio.doctormobile.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Tabs and the unread dot, own profile, confirm-order guide, offline, update check. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Before
    public void setUp() throws Exception {
        MainScreen.freshProcess();
    }

    @After
    public void tearDown() {
        MainScreen.closeAll();
        // The listener is static on UmengUpdateAgent, so leaving it set would carry one test's
        // status array into later tests.
        UmengUpdateAgent.setUpdateListener(null);
    }

    /**
     * Returns the resource id of the chat tab's top compound drawable (index 1 of left, top,
     * right, bottom), so icon states can be compared by resource.
     */
    private static int chatIcon(MainTabActivity_ main) {
        TextView chat = (TextView) main.findViewById(R.id.rbTabChat);
        return shadowOf(chat.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void everyTabOpensAndAPatientsMessageDotsTheChatTab() throws Exception {
        final MainTabActivity_ main = MainScreen.signIn("13800000001", "123456").get();
        assertEquals(R.drawable.tab_chat_selected, chatIcon(main));
        // Chat is clicked last so that it is selected again before the message arrives, which is
        // why the selected dot variant is expected.
        for (int tab : new int[] {R.id.rbTabPatient, R.id.rbTabTool, R.id.rbTabMy, R.id.rbTabChat}) {
            main.findViewById(tab).performClick();
            MainScreen.idle();
            assertNotNull(MainScreen.tab(main, tab));
        }

        // A second XMPP client connects to the local server on port 5222 with security off, logs
        // in as the patient, and sends a chat message to 1_100001@localhost with customer_id and
        // type properties.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection patient = new XMPPConnection(config);
        patient.connect();
        try {
            patient.login("0_2001", "p2001", "test");
            Message m = new Message("1_100001@localhost", Message.Type.chat);
            m.setBody("医生您好");
            m.setProperty("customer_id", "2001");
            m.setProperty("type", "1");
            patient.sendPacket(m);
            StandIns.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return chatIcon(main) == R.drawable.tab_chat_selected_dot;
                }
            });
        } finally {
            // Disconnecting in finally keeps this extra connection from outliving the test when
            // the wait fails.
            patient.disconnect();
        }
        main.findViewById(R.id.rbTabMy).performClick();
        // Moving to another tab switches to the unselected dot variant, so the unread mark stays
        // while chat is not shown.
        assertEquals(R.drawable.tab_chat_dot, chatIcon(main));
    }

    @Test
    public void theProfileLoadedAfterLoginShowsOnTheMeTab() throws Exception {
        MainTabActivity_ main = MainScreen.signIn("13800000001", "123456").get();
        main.findViewById(R.id.rbTabMy).performClick();
        MainScreen.idle();
        View me = MainScreen.tab(main, R.id.rbTabMy).getView();
        assertEquals("张明", ((TextView) me.findViewById(R.id.tvName)).getText().toString());
        assertEquals("YH100001", ((TextView) me.findViewById(R.id.tvYhNumber)).getText().toString());
        // For this account the certified mark is visible and the not-certified mark is gone.
        assertEquals(View.VISIBLE, me.findViewById(R.id.imgCertification).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.imgNoCertification).getVisibility());
    }

    @Test
    public void theConfirmOrderGuideOnceDismissedStaysAway() throws Exception {
        ActivityController<MainTabActivity_> first = MainScreen.signIn("13800000001", "123456");
        View guide = first.get().findViewById(R.id.layoutConfirmOrderGuide);
        // The guide shows on the first main screen after sign-in, and its button hides it.
        assertTrue(guide.isShown());
        first.get().findViewById(R.id.btnGuideKown).performClick();
        assertEquals(View.GONE, guide.getVisibility());

        MainScreen.closeAll();
        // After every screen is destroyed, reopening with the same intent must not show the guide
        // again, so the dismissal outlives that screen instance.
        MainTabActivity_ again = MainScreen.openMain(first.getIntent()).get();
        assertEquals(View.GONE, again.findViewById(R.id.layoutConfirmOrderGuide).getVisibility());
    }

    /**
     * Reads doctor 100001's online flag from the backend state. The AssertionError means the seed
     * lacks that doctor, not that the flag is wrong.
     */
    private static int online() throws Exception {
        JSONArray doctors = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            JSONObject d = doctors.getJSONObject(i);
            if (d.getInt("id") == 100001) {
                return d.getInt("online");
            }
        }
        throw new AssertionError("no doctor 100001");
    }

    @Test
    public void leavingTheMainScreenTellsTheServerWeAreOffline() throws Exception {
        ActivityController<MainTabActivity_> main = MainScreen.signIn("13800000001", "123456");
        assertEquals(1, online());
        // Only pause and stop are driven, without destroy, so leaving the screen alone must set
        // online to 0. The server update is polled for.
        main.pause().stop();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return online() == 0;
            }
        });
    }

    @Test
    public void theMainScreenChecksForAnUpdateAtStart() throws Exception {
        // The status starts at -1 so that a listener that was never called fails the check against
        // STATUS_NO_UPDATE. The one-element array lets the anonymous listener write to it.
        final int[] status = {-1};
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            public void onUpdateReturned(int updateStatus, UpdateResponse response) {
                status[0] = updateStatus;
            }
        });
        MainScreen.signIn("13800000001", "123456");
        assertEquals(UmengUpdateAgent.STATUS_NO_UPDATE, status[0]);
    }
}

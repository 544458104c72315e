/*
 * One test of the chat tab's appointment row. It waits for today's count text, then has the stub
 * push a seeded order's notice until the tab shows an unread badge. It checks that a system
 * notification was posted for that booking, and that opening today's appointments hides the badge.
 */
package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.appointment.AppointmentMainActivity_;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat tab shows today's appointment count; new orders pushed over the WebSocket notify and badge. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRowsTest {

    @Test
    public void todaysCountAndPushedOrderNotices() throws Exception {
        final ChatTab tab = ChatTab.login("13800000001", "123456");
        final View tabView = tab.fragment().getView();
        final TextView tip = (TextView) tabView.findViewById(R.id.tvAppointmentTip);
        // The tip text must read exactly the seeded count of two appointments today.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "今日有2个预约".equals(tip.getText().toString());
            }
        });

        // seeded order 5002 (赵敏, phone, today) is pushed until this app's socket has it; back on
        // the chat tab, the unread notices show as a badge until today's appointments are opened
        final TextView badge = (TextView) tabView.findViewById(R.id.tvAppointmentCount);
        // Each poll returns at once when the badge is visible. Otherwise, at most once a second it
        // pauses and resumes the main activity so the tab refreshes, and at most every three
        // seconds it asks the stub to push the notice again. Both timestamps start at 0, so the
        // first poll pushes and refreshes immediately.
        StandIns.idleUntil(new Callable<Boolean>() {
            long lastCheck;
            long lastPush;

            public Boolean call() throws Exception {
                if (badge.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (System.currentTimeMillis() - lastCheck > 1000) {
                    if (System.currentTimeMillis() - lastPush > 3000) {
                        StandIns.http("POST", "/_stub/push-notice?orderId=5002");
                        lastPush = System.currentTimeMillis();
                    }
                    // A pause then resume runs the activity's lifecycle callbacks again without
                    // rebuilding it.
                    tab.controller.pause().resume();
                    lastCheck = System.currentTimeMillis();
                }
                return false;
            }
        });
        assertEquals("1", badge.getText().toString());
        boolean notified = false;
        for (Notification n : shadowOf((NotificationManager) tab.main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // Any posted notification whose text begins with the patient's "booked" phrase counts;
            // |= keeps the flag true once it is set.
            notified |= n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("赵敏预约了");
        }
        assertTrue(notified);

        // Opening today's appointments clears the unread count, which the final wait sees as the
        // badge turning GONE.
        tabView.findViewById(R.id.layout_appointment).performClick();
        ChatTab.follow(tab.main, AppointmentMainActivity_.class);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.GONE;
            }
        });
    }
}

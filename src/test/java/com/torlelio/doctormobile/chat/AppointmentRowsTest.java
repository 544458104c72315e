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
import org.robolectric.shadows.ShadowNotificationManager;

/** C18: the chat tab shows today's appointment count; new orders pushed over the WebSocket notify and badge. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRowsTest {

    @Test
    public void todaysCountAndPushedOrderNotices() throws Exception {
        final ChatTab tab = ChatTab.login("13800000001", "123456");
        final View tabView = tab.fragment().getView();
        final TextView tip = (TextView) tabView.findViewById(R.id.tvAppointmentTip);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "今日有2个预约".equals(tip.getText().toString());
            }
        });

        // seeded order 5002 (赵敏, phone, today) is pushed until this app's socket has it
        final ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) tab.main.getSystemService(Context.NOTIFICATION_SERVICE));
        StandIns.idleUntil(new Callable<Boolean>() {
            long lastPush;

            public Boolean call() throws Exception {
                if (notifications.size() == 0 && System.currentTimeMillis() - lastPush > 1000) {
                    StandIns.http("POST", "/_stub/push-notice?orderId=5002");
                    lastPush = System.currentTimeMillis();
                }
                return notifications.size() > 0;
            }
        });
        Notification notice = notifications.getAllNotifications().get(0);
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("赵敏预约了"));

        // back on the chat tab, the unread notices show as a badge until today's appointments are opened
        tab.controller.pause().resume();
        final TextView badge = (TextView) tabView.findViewById(R.id.tvAppointmentCount);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(String.valueOf(notifications.size()), badge.getText().toString());

        tabView.findViewById(R.id.layout_appointment).performClick();
        ChatTab.follow(tab.main, AppointmentMainActivity_.class);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.GONE;
            }
        });
    }
}

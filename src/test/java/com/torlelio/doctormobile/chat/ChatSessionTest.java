package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.chat.MyChatListActivity_;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.activity.component.refreshview.RefreshListView;
import com.torlelio.doctormobile.custom.view.RefreshableListView;
import com.torlelio.doctormobile.service.logic.UserService_;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The session list, receiving (also after the chat server restarts), paging, countdown, closing,
 * past sessions.
 */
public class ChatSessionTest extends ChatTestBase {

    private void awaitRows(final String... rows) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sessionRows().equals(Arrays.asList(rows));
            }
        });
    }

    @Test
    public void sessionListCountsUnreadAndDeletes() throws Exception {
        patient.send(1, "张医生，今天血压140/90");
        awaitRows("刘伟|张医生，今天血压140/9...|1");
        patient.send(2, "case_5001");
        awaitRows("刘伟|[图片]|2");
        // still the paid icon (fee 30)
        assertEquals(1, ((com.torlelio.doctormobile.dao.TalkSession) sessionList().getAdapter().getItem(0)).getType());

        sessionList().getOnItemLongClickListener().onItemLongClick(sessionList(), null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Button) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, sessionList().getAdapter().getCount());
    }

    @Test
    public void aChatTabRestoredInANewProcessListsTheSessions() throws Exception {
        patient.send(1, "在吗");
        awaitRows("刘伟|在吗|1");
        Bundle saved = new Bundle();
        ReflectionHelpers.callInstanceMethod(main, "onSaveInstanceState", ClassParameter.from(Bundle.class, saved));
        MainTabActivity_ again = Robolectric.buildActivity(MainTabActivity_.class).setup(saved).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the restored chat tab is the container's first view
        ViewGroup tabs = (ViewGroup) again.findViewById(R.id.layoutTabContent);
        ListView restored = (ListView) tabs.getChildAt(0).findViewById(R.id.listView);
        assertEquals(1, restored.getAdapter().getCount());
    }

    @Test
    public void messagesWrittenOfflineArriveAtTheFirstLogin() throws Exception {
        XmppConnection.closeConnection();
        Thread.sleep(300);
        patient.send(1, "在吗");
        patient.send(1, "血压又高了");
        patient.close();
        // a new phone: no stored profile, the app's receivers gone with its process
        UserService_.getInstance_(main).logout();
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(main.getApplication()).getRegisteredReceivers())) {
            main.getApplication().unregisterReceiver(w.getBroadcastReceiver());
        }
        logInAndGoOnline();
        awaitRows("刘伟|血压又高了|2");
    }

    @Test
    public void theMinutePassLogsInAgainAfterTheChatServerRestarts() throws Exception {
        // the device's alarm starts SmackService again a minute after each pass
        ShadowAlarmManager.setAutoSchedule(true);
        ChatTab.startServices();
        patient.close();
        StandIns.restartChatServer();
        // Smack's own reconnect logs in without a presence: what the patient writes now stays offline
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return XmppConnection.getCurrentConnection().isAuthenticated();
            }
        });
        patient = new ChatPatient(2001, "刘伟").inSession();
        patient.send(1, "服务器重启后收到了吗");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        ChatTab.startServices();
        awaitRows("刘伟|服务器重启后收到了吗|1");
    }

    @Test
    public void messageReachesTheOpenChat() throws Exception {
        patient.send(1, "张医生，今天血压140/90");
        final ChatActivity_ chat = openChatFromList();
        assertEquals(Arrays.asList("张医生，今天血压140/90"), chatRows(chat).subList(1, 2));
        patient.send(1, "昨晚睡得不好");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chatRows(chat).contains("昨晚睡得不好");
            }
        });
        // read in the open chat: no unread badge
        awaitRows("刘伟|昨晚睡得不好|");
    }

    @Test
    public void pullingDownLoadsOlderMessages() throws Exception {
        for (int i = 1; i <= 12; i++) {
            patient.send(1, "m" + i);
        }
        awaitRows("刘伟|m12|12");
        ChatActivity_ chat = openChatFromList();
        assertEquals("m3", chatRows(chat).get(1));
        assertEquals(11, chatRows(chat).size());
        ((RefreshListView) chat.findViewById(R.id.listView)).startRefresh();
        assertEquals(Arrays.asList("m1", "m2"), chatRows(chat).subList(1, 3));
    }

    private String hoursMinutesLeft(long now) {
        long left = (patient.endTime * 1000 - now) / 1000;
        return String.format("%02d:%02d", left / 3600, left / 60 % 60);
    }

    @Test
    public void countdownShowsTheSessionsTimeAndClosingEndsIt() throws Exception {
        patient.send(1, "张医生，今天血压140/90");
        long before = System.currentTimeMillis();
        final ChatActivity_ chat = openChatFromList();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chat.findViewById(R.id.layoutCountdown).getVisibility() == View.VISIBLE;
            }
        });
        String shown = text(chat, R.id.tvCountdown);
        // shown at some moment between before and now
        assertTrue(shown, shown.contains(hoursMinutesLeft(before))
                || shown.contains(hoursMinutesLeft(System.currentTimeMillis())));

        chat.findViewById(R.id.btnChatMore).performClick();
        chat.findViewById(R.id.layoutCloseChat).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Button) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chatRows(chat).contains("本次咨询已结束");
            }
        });
        assertEquals(View.GONE, chat.findViewById(R.id.layoutCountdown).getVisibility());
        JSONArray sessions = StandIns.state().getJSONObject("item").getJSONArray("sessions");
        assertTrue(sessions.getJSONObject(0).getBoolean("closed"));
    }

    @Test
    public void pastSessionsListAndShowTheirMessages() throws Exception {
        // the patient's detail, from the chat's menu, lists his sessions
        patient.send(1, "张医生，这周血压135/85。");
        ChatActivity_ current = openChatFromList();
        current.findViewById(R.id.ui_layout_toolbar_imgBtnRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCustomerDetail).performClick();
        Activity detail = startNext(current);
        detail.findViewById(R.id.tvSessionRow).performClick();
        MyChatListActivity_ list = startNext(detail);
        final RefreshableListView rows = (RefreshableListView) list.findViewById(R.id.list_view);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 2;
            }
        });
        // the older, free session 3002
        rows.performItemClick(null, 2, 0);
        final ChatActivity_ chat = startNext(list);
        assertEquals(View.GONE, chat.findViewById(R.id.layoutAction).getVisibility());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chatRows(chat).size() > 0;
            }
        });
        assertEquals(Arrays.asList("张医生您好，最近头晕，血压150/95。", "您好，降压药按时吃了吗？"),
                chatRows(chat).subList(1, 3));
        assertFalse(chatRows(chat).contains("张医生，这周血压135/85。"));
    }
}

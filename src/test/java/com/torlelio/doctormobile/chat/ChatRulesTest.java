package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torlelio.doctormobile.DeviceMedia;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.event.UnreadEvent;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.service.logic.SessionService_;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The rules the chat jobs rest on: unread counts, message types, session end time, recipients. */
public class ChatRulesTest extends ChatTestBase {

    public static class UnreadTotal {
        public volatile int total = -1;

        public void onEvent(UnreadEvent e) {
            total = e.getUnread();
        }
    }

    private void awaitUnread(final UnreadTotal unread, final int total) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return unread.total == total;
            }
        });
    }

    /** The session list's row of this patient. */
    private int row(String name) {
        List<String> rows = sessionRows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(name + "|")) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void unreadCountsAddUpAndOpeningAChatReadsIt() throws Exception {
        UnreadTotal unread = new UnreadTotal();
        EventBus.getDefault().register(unread);
        ChatPatient other = new ChatPatient(2002, "陈静");
        try {
            patient.send(1, "第一条");
            patient.send(1, "第二条");
            awaitUnread(unread, 2);
            Thread.sleep(1100); // a later second: listed first
            other.send(1, "医生您好");
            awaitUnread(unread, 3);
            assertEquals(Arrays.asList("陈静|医生您好|1", "刘伟|第二条|2"), sessionRows());

            sessionList().performItemClick(null, 1, 0);
            assertEquals("刘伟", shadowOf(main).getNextStartedActivity().getStringExtra("customerName"));
            other.send(1, "在吗");
            awaitUnread(unread, 2);
        } finally {
            other.close();
        }
    }

    @Test
    public void noticesBecomeTipsAndMediaShowAsLabels() throws Exception {
        patient.send(1, "关注", "message_type", "5");
        patient.send(1, "医生，我想咨询血压的问题", "message_type", "6");
        patient.send(3, "v_2001");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sessionRows().equals(Arrays.asList("刘伟|[语音]|4"));
            }
        });
        ChatActivity_ chat = openChatFromList();
        assertEquals(Arrays.asList("关注了您", "患者发起了咨询", "医生，我想咨询血压的问题", "v_2001"),
                chatRows(chat).subList(1, 5));
        assertEquals(0, ((com.torlelio.doctormobile.dao.TalkDetail) ((android.widget.ListView) chat
                .findViewById(R.id.listView)).getItemAtPosition(2)).getType());
    }

    @Test
    public void sessionEndTimeComesWithTheMessageAndCountsDownFromThePatientPage() throws Exception {
        patient.endTime = System.currentTimeMillis() / 1000 + 2 * 3600 + 60;
        patient.send(1, "张医生，今天血压140/90");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sessionList().getAdapter().getCount() == 1;
            }
        });
        assertEquals(patient.endTime * 1000,
                SessionService_.getInstance_(main).getTalkSession(2001).getEndtime().getTime());

        // the patient tab finds him; his page's "send message" opens the chat
        main.findViewById(R.id.rbTabPatient).performClick();
        MainScreen.idle();
        View tab = MainScreen.tab(main, R.id.rbTabPatient).getView();
        final EditText search = (EditText) tab.findViewById(R.id.etSearch);
        final ListView found = (ListView) tab.findViewById(R.id.resultListView);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                search.setText("刘伟"); // once the contact book is in
                return found.getAdapter() != null && found.getAdapter().getCount() == 1;
            }
        });
        shadowOf(found).performItemClick(0);
        Activity detail = startNext(main);
        detail.findViewById(R.id.rowSendMessage).performClick();
        ChatActivity_ chat = startNext(detail);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutCountdown).getVisibility());
        assertTrue(text(chat, R.id.tvCountdown), text(chat, R.id.tvCountdown).contains("02:0"));
    }

    @Test
    public void aQueuedImageGoesToItsOwnPatientAfterAnotherChatOpens() throws Exception {
        ChatPatient other = new ChatPatient(2002, "陈静");
        try {
            other.send(1, "医生您好");
            patient.send(1, "张医生，今天血压140/90");
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return sessionRows().size() == 2;
                }
            });
            ChatActivity_ chat = openChatAt(row("刘伟"));
            DeviceMedia.addPicture(new File("stubs/server/media/case_5001.png"));
            chat.findViewById(R.id.btnChatMore).performClick();
            chat.findViewById(R.id.layoutGallery).performClick();
            Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
            Activity selector = startNext(chat);
            ((GridView) selector.findViewById(R.id.gvPhotos)).performItemClick(null, 0, 0);
            selector.findViewById(R.id.btnPhotoDone).performClick();
            // the upload is under way (its answer waits on the main looper) when the doctor turns
            // to another patient's chat
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
            chat.finish();
            sessionList().performItemClick(null, row("陈静"), 0);
            startNext(main);
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return patient.received.size() + other.received.size() > 0;
                }
            });
            Thread.sleep(300);
            assertEquals(1, patient.received.size());
            assertEquals("2", patient.received.get(0).getProperty("type"));
            assertEquals(0, other.received.size());
        } finally {
            other.close();
        }
    }
}

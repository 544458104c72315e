package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.casebook.CustomerCaseBookListActivity_;
import com.torlelio.doctormobile.activity.followup.FollowUpCustomerDetailListActivity_;
import com.torlelio.doctormobile.activity.patient.PatientDetailActivity_;
import com.torlelio.doctormobile.dao.CustomerContact;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chat's more-menu opens the chatting patient's detail, case book and follow-ups. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {

    /** Patient 2001 writes; the doctor opens the chat from the session list and returns it. */
    static ChatActivity_ openChatWith(int customerId, String name, int type, String body) throws Exception {
        ChatTab tab = ChatTab.login("13800000001", "123456");
        ChatPatient patient = new ChatPatient(customerId, name);
        // The session id is derived from the customer id, for example 2001 gives 3001 and 2004
        // gives 3004.
        patient.sessionId = 3000 + customerId % 100;
        // The session ends one day from now, in seconds.
        patient.endTime = System.currentTimeMillis() / 1000 + 86400;
        // Because sessionId is non-zero, the message also carries session_id and end_time.
        patient.send(type, body);
        final ListView sessions = (ListView) tab.fragment().getView().findViewById(R.id.listView);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The session list must hold exactly one session before it is clicked.
                return sessions.getAdapter() != null && sessions.getAdapter().getCount() == 1;
            }
        });
        // The patient's XMPP connection is closed once the doctor's app has the message.
        patient.close();
        // Clicks position 0 with no view; the item click handler still starts the chat screen.
        sessions.performItemClick(null, 0, 0);
        return ChatTab.follow(tab.main, ChatActivity_.class);
    }

    private static Dialog menu(ChatActivity_ chat) {
        // The toolbar's right button shows the more-menu as a new dialog each time, and the latest
        // dialog is returned.
        chat.findViewById(R.id.ui_layout_toolbar_imgBtnRight).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuRowsOpenThePatientsScreens() throws Exception {
        ChatActivity_ chat = openChatWith(2001, "刘伟", 1, "医生您好，我最近血压有点高");

        menu(chat).findViewById(R.id.layoutCustomerDetail).performClick();
        PatientDetailActivity_ detail = ChatTab.follow(chat, PatientDetailActivity_.class);
        // The name view shows the doctor's remark followed by the patient's name in full-width
        // brackets.
        assertEquals("刘叔（刘伟）", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());

        menu(chat).findViewById(R.id.layoutCaseBook).performClick();
        // The case book and follow-up screens are only checked by their intents, each carrying the
        // patient's contact with customer id 2001.
        Intent caseBook = shadowOf(chat).getNextStartedActivity();
        assertEquals(CustomerCaseBookListActivity_.class.getName(), caseBook.getComponent().getClassName());
        assertEquals(2001, ((CustomerContact) caseBook.getSerializableExtra("contact")).getCustomerId());

        menu(chat).findViewById(R.id.layoutFollowUp).performClick();
        Intent followUps = shadowOf(chat).getNextStartedActivity();
        assertEquals(FollowUpCustomerDetailListActivity_.class.getName(), followUps.getComponent().getClassName());
        assertEquals(2001, ((CustomerContact) followUps.getSerializableExtra("contact")).getCustomerId());
    }
}

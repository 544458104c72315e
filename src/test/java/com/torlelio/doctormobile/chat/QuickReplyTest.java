/*
 * Drives the quick-reply screen from an open chat. The list starts with five defaults, refuses
 * blank text, then adds, edits and deletes a reply and compares the list with the replies the
 * session service stores. Finally a reply is picked so it lands in the chat's input and is sent to
 * the patient. Each result, from editor to list and from list to chat, is handed over by hand with
 * receiveResult, because the test builds every screen itself.
 */
package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.QuickReplyActivity_;
import com.torlelio.doctormobile.activity.chat.CustomQuickReplyActivity_;
import com.torlelio.doctormobile.dao.QuickReply;
import com.torlelio.doctormobile.service.logic.SessionService_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Quick replies listed, added (not empty), edited, removed (kept in the local store) and put into the chat. */
public class QuickReplyTest extends ChatTestBase {

    /**
     * Reply texts in adapter order, with each item read as a QuickReply.
     */
    private List<String> replies(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((QuickReply) list.getAdapter().getItem(i)).getReply());
        }
        return texts;
    }

    /**
     * Texts the session service keeps, compared with the list after the edits.
     */
    private List<String> stored() {
        List<String> texts = new ArrayList<String>();
        for (QuickReply r : SessionService_.getInstance_(main).listQuickReply()) {
            texts.add(r.getReply());
        }
        return texts;
    }

    /** Fills in the editor and saves; hands its result back to the list. */
    private void save(QuickReplyActivity_ replies, CustomQuickReplyActivity_ editor, String text) {
        ((EditText) editor.findViewById(R.id.etContent)).setText(text);
        editor.findViewById(R.id.btnNavRight).performClick();
        // receiveResult finds the request code from the intent the list screen started, then calls
        // its onActivityResult with the editor's result code and data; without this step the list
        // never sees the save.
        shadowOf(replies).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void repliesAreAddedEditedRemovedAndUsed() throws Exception {
        // The patient's message puts a session row on the chat tab, which openChatFromList waits
        // for.
        patient.send(1, "张医生，今天血压140/90");
        ChatActivity_ chat = openChatFromList();
        chat.findViewById(R.id.btnChatMore).performClick();
        chat.findViewById(R.id.layoutMessageTemplate).performClick();
        QuickReplyActivity_ replies = startNext(chat);
        ListView list = (ListView) replies.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount()); // the defaults

        replies.findViewById(R.id.btnAddReply).performClick();
        CustomQuickReplyActivity_ editor = startNext(replies);
        ((EditText) editor.findViewById(R.id.etContent)).setText("   ");
        // Three spaces count as empty: saving shows the empty-content toast and the editor stays
        // open.
        editor.findViewById(R.id.btnNavRight).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("297", text(editor, R.id.tvCount));
        save(replies, editor, "请按时服药，下周复查");
        // The new reply goes after the five defaults, at index 5.
        assertEquals("请按时服药，下周复查", replies(list).get(5));

        replies.findViewById(R.id.btnNavRight).performClick(); // edit mode
        // In edit mode a row tap opens the editor on that reply; row 5 is the one just added.
        list.performItemClick(null, 5, 0);
        save(replies, startNext(replies), "请按时服药，两周后复查");
        // Deleting row 0 shifts every later reply up by one, so the edited reply moves from 5 to 4
        // and the count is back to 5 (5 + 1 - 1).
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
        replies.findViewById(R.id.btnNavRight).performClick(); // done
        List<String> expected = replies(list);
        assertEquals("请按时服药，两周后复查", expected.get(4));
        assertEquals(5, expected.size());
        // The store must match the list item for item, so the add, the edit and the delete all
        // reached the service.
        assertEquals(expected, stored());

        list.performItemClick(null, 4, 0);
        // Tapping a row sets the list screen's result; handing that result to the chat fills its
        // message box.
        shadowOf(chat).receiveResult(replies.getIntent(), shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
        assertEquals("请按时服药，两周后复查", text(chat, R.id.etSendMessage));
        chat.findViewById(R.id.btnSend).performClick();
        // The message reaches the patient asynchronously, so the test idles until exactly one has
        // arrived.
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return patient.received.size() == 1;
            }
        });
        assertEquals("请按时服药，两周后复查", patient.received.get(0).getBody());
    }
}

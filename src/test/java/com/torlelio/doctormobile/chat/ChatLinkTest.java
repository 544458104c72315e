/*
 * Opens a chat with a tip message holding five links and finds that message's LinkRouteSpans. Each
 * span is clicked directly, and the intent it starts is checked: follow-up binding, case book,
 * follow-up record, in-app browser, and nothing for an unknown tag type.
 */
package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.WebBrowserActivity_;
import com.torlelio.doctormobile.activity.casebook.CustomerCaseBookListActivity_;
import com.torlelio.doctormobile.activity.followup.n.FollowUpTemplateManagerActivity_;
import com.torlelio.doctormobile.activity.followup.n.RecordDetailActivity_;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.span.LinkRouteSpan;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links in chat messages bind a follow-up, open the case book, a follow-up record or a web page. */
@RunWith(RobolectricTestRunner.class)
public class ChatLinkTest {

    /**
     * Five anchors in this order: app tag links of types 1, 2 and 3 (the last with id 1), one web
     * page, and an unknown type 9.
     */
    private static final String TIP = "请为患者<a href=\"doctormobile://tag?type=1\">绑定随访计划</a>，"
            + "查看<a href=\"doctormobile://tag?type=2\">病历本</a>或<a href=\"doctormobile://tag?type=3&id=1\">随访记录</a>，"
            + "<a href=\"http://127.0.0.1:18080/page/function.html\">功能介绍</a><a href=\"doctormobile://tag?type=9&id=1\">其他</a>";

    /** The spans of the first list row whose text contains the given words. */
    private static LinkRouteSpan[] links(final ChatActivity_ chat, final String words) throws Exception {
        final ListView list = (ListView) chat.findViewById(R.id.listView);
        final TextView[] found = new TextView[1];
        // Each poll rebuilds every row with getView and keeps the last row whose contentText
        // contains the words. A missing adapter, or a row without that view, is skipped until the
        // message arrives.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, list);
                    TextView text = row == null ? null : (TextView) row.findViewById(R.id.contentText);
                    if (text != null && text.getText().toString().contains(words)) {
                        found[0] = text;
                    }
                }
                return found[0] != null;
            }
        });
        // The shown text is read as Spanned so that the link spans attached to it can be listed.
        Spanned text = (Spanned) found[0].getText();
        return text.getSpans(0, text.length(), LinkRouteSpan.class);
    }

    @Test
    public void tipLinksOpenTheFollowUpBindingCaseBookRecordAndWebPagesAndUnknownTagsNothing() throws Exception {
        ChatActivity_ chat = ChatMenuTest.openChatWith(2004, "赵敏", 0, TIP);
        LinkRouteSpan[] links = links(chat, "绑定随访计划");
        // Spans come back in anchor order, so the indexes below follow the tip's links.
        assertEquals(5, links.length);

        // The spans are clicked without a widget; the started intent is read from the chat
        // activity.
        links[0].onClick(null);
        Intent bind = shadowOf(chat).getNextStartedActivity();
        assertEquals(FollowUpTemplateManagerActivity_.class.getName(), bind.getComponent().getClassName());
        // A type 1 link requests binding and carries the chat's customer id.
        assertTrue(bind.getBooleanExtra("isRequestBind", false));
        assertEquals(2004, bind.getIntExtra("customerId", 0));

        links[1].onClick(null);
        Intent caseBook = shadowOf(chat).getNextStartedActivity();
        assertEquals(CustomerCaseBookListActivity_.class.getName(), caseBook.getComponent().getClassName());
        assertEquals(2004, ((CustomerContact) caseBook.getSerializableExtra("contact")).getCustomerId());

        links[2].onClick(null);
        Intent record = shadowOf(chat).getNextStartedActivity();
        assertEquals(RecordDetailActivity_.class.getName(), record.getComponent().getClassName());
        // The link's id parameter is passed on as the string recordId.
        assertEquals("1", record.getStringExtra("recordId"));

        links[3].onClick(null);
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebBrowserActivity_.class.getName(), web.getComponent().getClassName());
        // A web link opens the in-app browser with the address as its url extra.
        assertEquals("http://127.0.0.1:18080/page/function.html", web.getStringExtra("url"));

        links[4].onClick(null);
        // A type 9 tag starts no screen.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}

package com.torlelio.doctormobile.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.DeviceMedia;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The doctor 13800000001 signed in, the main screen on the chat tab with XMPP up, and patient 2001
 * (刘伟) online on prosody in his open session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMedia.Microphone.class)
public abstract class ChatTestBase {

    protected MainTabActivity_ main;
    protected ChatPatient patient;

    @Before
    public void logInAndGoOnline() throws Exception {
        MainScreen.freshProcess();
        DeviceMedia.install();
        main = MainScreen.signIn("13800000001", "123456").get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sessionList() != null;
            }
        });
        patient = new ChatPatient(2001, "刘伟").inSession();
    }

    @After
    public void goOffline() {
        if (patient != null) {
            patient.close();
        }
    }

    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        StandIns.idleUntil(condition);
    }

    /** The chat tab's session list, once the tab is shown. */
    protected ListView sessionList() {
        View v = main.findViewById(R.id.listView);
        return v instanceof ListView ? (ListView) v : null;
    }

    /** Texts of the session rows, e.g. "刘伟|张医生...|2" (name, last talk, unread badge). */
    protected List<String> sessionRows() {
        List<String> rows = new ArrayList<String>();
        ListView list = sessionList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView badge = (TextView) row.findViewById(R.id.tvNotice);
            rows.add(text(row, R.id.tvName) + "|" + text(row, R.id.tvContent) + "|"
                    + (badge.getVisibility() == View.VISIBLE ? badge.getText() : ""));
        }
        return rows;
    }

    /** Waits for the patient's message to be listed, then opens the chat from its session row. */
    protected ChatActivity_ openChatFromList() throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sessionList().getAdapter().getCount() > 0;
            }
        });
        return openChatAt(0);
    }

    /** Opens the chat of this session row, once its list is built from the session status. */
    protected ChatActivity_ openChatAt(int row) throws Exception {
        sessionList().performItemClick(null, row, 0);
        final ChatActivity_ chat = startNext(main);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) chat.findViewById(R.id.listView)).getAdapter() != null;
            }
        });
        return chat;
    }

    /** Starts the activity the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Texts of the rows an open chat shows (date tips included). */
    protected static List<String> chatRows(final ChatActivity_ chat) {
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) chat.findViewById(R.id.listView);
        if (list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.torlelio.doctormobile.dao.TalkDetail) {
                rows.add(((com.torlelio.doctormobile.dao.TalkDetail) item).getContent());
            }
        }
        return rows;
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

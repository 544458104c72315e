package com.torlelio.doctormobile.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test support for the G jobs: signs in against fresh stand-ins, shows the main screen's "my" tab
 * (MyFragment), and follows a click to the screen it starts.
 */
public final class MyTab {

    private MyTab() {
    }

    static MainTabActivity_ login(String mobile, String password) throws Exception {
        MainScreen.freshProcess();
        return MainScreen.show(MainScreen.signIn(mobile, password).get(), R.id.rbTabMy);
    }

    /** Clicks the view and starts the activity the click asked for, with the click's intent. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The list's rows as the adapter draws them, without the list's own header and footer. */
    public static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<View>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    public static String text(Activity screen, int... ids) {
        return text(screen.getWindow().getDecorView(), ids);
    }

    /** The texts of these views of a row, joined by spaces. */
    public static String text(View row, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return b.toString();
    }
}

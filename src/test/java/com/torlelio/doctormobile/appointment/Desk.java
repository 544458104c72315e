package com.torlelio.doctormobile.appointment;

import static com.torlelio.doctormobile.account.MyTab.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Test support for the F jobs: signs 张明 (13800000001) in against fresh stand-ins, shows one tab
 * of the main screen (the chat or the "my" tab), follows clicks to the screens they start, and
 * reads the backend's orders.
 */
final class Desk {

    private Desk() {
    }

    /** Signs in and shows this tab of the main screen. */
    static MainTabActivity_ login(int tabId) throws Exception {
        MainScreen.freshProcess();
        return MainScreen.show(MainScreen.signIn("13800000001", "123456").get(), tabId);
    }

    /** Clicks the view and starts the screen the click asked for. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
        from.findViewById(id).performClick();
        return follow(from, type);
    }

    /** Waits for the screen `from` asks for (a click's or a reply's) and starts it with its intent. */
    static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Clicks the adapter's row as a finger would: the list counts its own header rows first. */
    static void clickRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Each row's texts of these views, joined by spaces. */
    static List<String> texts(List<View> rows, int... ids) {
        List<String> shown = new ArrayList<String>();
        for (View row : rows) {
            shown.add(text(row, ids));
        }
        return shown;
    }

    /** Waits for a crouton on the screen and returns its message. */
    static String crouton(final Activity screen) throws Exception {
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.tvMessage) != null;
            }
        });
        return text(screen, R.id.tvMessage);
    }

    /** The backend's order with this id. */
    static JSONObject order(String id) throws Exception {
        JSONArray orders = StandIns.state().getJSONObject("item").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError("no order " + id);
    }
}

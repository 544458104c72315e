package com.torlelio.doctormobile.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.fragment.MyFragment_;
import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.task.background.chat.LoadUserInfoTask_;
import com.torlelio.doctormobile.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Test support for the G jobs: logs in on the login screen against fresh stand-ins, shows the
 * "my" tab (MyFragment), and follows a click to the screen it starts.
 */
final class MyTab {

    private MyTab() {
    }

    static FragmentActivity login(String mobile, String password) throws Exception {
        StandIns.reset();
        // The crouton queue outlives a test; one left showing would hold back the next.
        UIHelper.clearCrouton();
        final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The main screen loads the doctor's profile, then shows the "my" tab; the rest of the
        // main screen (its contact-book start-up) is left out.
        final FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoadUserInfoTask_.getInstance_(main).loadInfo();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return LoginUserManager_.getInstance_(main).getUser() != null;
            }
        });
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment_()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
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
    static List<View> rows(ListView list) {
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

    static String text(Activity screen, int... ids) {
        return text(screen.getWindow().getDecorView(), ids);
    }

    /** The texts of these views of a row, joined by spaces. */
    static String text(View row, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return b.toString();
    }
}

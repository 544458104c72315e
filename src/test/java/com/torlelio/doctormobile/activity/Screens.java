package com.torlelio.doctormobile.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.model.BaseData;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Test support for the A jobs: the login screen and the base-data pickers, driven as a user would. */
public final class Screens {

    private Screens() {
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Taps the view that opens a picker for result, taps the named row of each list level in turn,
     * hands the picker's result back to the caller and returns the result's data.
     */
    public static Intent pick(Activity from, int viewId, String... rows) throws Exception {
        from.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity picker = open(started.intent);
        Intent data = pick(picker, rows);
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), data);
        return data;
    }

    /** Taps the named row of each list level of an open picker in turn; returns its result. */
    public static Intent pick(Activity picker, String... rows) throws Exception {
        final ListView list = (ListView) picker.findViewById(R.id.listView);
        for (final String row : rows) {
            StandIns.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return position(list, row) >= 0;
                }
            });
            int p = position(list, row);
            list.performItemClick(null, p, list.getItemIdAtPosition(p));
        }
        assertTrue(picker.isFinishing());
        assertTrue(shadowOf(picker).getResultCode() == Activity.RESULT_OK);
        return shadowOf(picker).getResultIntent();
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The backend's record of the doctor with this mobile, or null. */
    public static JSONObject doctor(String mobile) throws Exception {
        JSONArray doctors = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (mobile.equals(doctors.getJSONObject(i).optString("mobile"))) {
                return doctors.getJSONObject(i);
            }
        }
        return null;
    }

    /** The position of the row with this name in the list, or -1. */
    public static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BaseData && name.equals(((BaseData) item).getName())) {
                return i;
            }
        }
        return -1;
    }
}

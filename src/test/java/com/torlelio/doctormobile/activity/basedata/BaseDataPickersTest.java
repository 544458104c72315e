/*
 * Reaches the second registration step by logging in with a fixed mobile and password, then opens
 * the department or hospital picker from that step. It drives the picker through row taps, the
 * back button, the located-city row, search text and a typed hospital name. Each test checks the
 * list counts on screen and the id and name extras of the picker's result intent. The helpers
 * depend on the fields that setUp and open() fill, so open() must run before waitForRow or any
 * list check.
 */
package com.torlelio.doctormobile.activity.basedata;

import static com.torlelio.doctormobile.activity.Screens.position;
import static com.torlelio.doctormobile.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.Screens;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pick a hospital by area levels, by the located city, by pinyin search, or by a typed name;
 * find a department by pinyin. Both pickers are opened from the second registration step, which
 * Login opens for an unfinished registration.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDataPickersTest {

    /**
     * stepTwo is set by setUp for every test. picker and list stay null until a test calls open().
     */
    private Activity stepTwo;
    private Activity picker;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
        final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.etUserName, "13800000002");
        type(login, R.id.etPassword, "654321");
        login.findViewById(R.id.btnLogin).performClick();
        // Login answers after an asynchronous backend round trip, so the looper is idled until a
        // screen has been started for result. Before that, getNextStartedActivityForResult returns
        // null and the next line would fail.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivityForResult() != null;
            }
        });
        stepTwo = Screens.open(shadowOf(login).getNextStartedActivityForResult().intent);
    }

    /** Taps the step's row and opens the picker it starts. */
    private void open(int rowId) throws Exception {
        stepTwo.findViewById(rowId).performClick();
        picker = Screens.open(shadowOf(stepTwo).getNextStartedActivityForResult().intent);
        list = (ListView) picker.findViewById(R.id.listView);
    }

    /**
     * The picker fills its list only after its data arrives, so rows are looked up by name once
     * they appear rather than right after opening.
     */
    private void waitForRow(final String name) throws Exception {
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return position(list, name) >= 0;
            }
        });
    }

    /**
     * A missing int extra reads as 0 here. The expected ids used (6, 1003 and -1) are all
     * non-zero, so an absent id still fails the check.
     */
    private void assertPicked(int id, String name, Intent result) {
        assertEquals(id, result.getIntExtra("id", 0));
        assertEquals(name, result.getStringExtra("name"));
    }

    @Test
    public void departmentFoundByPinyin() throws Exception {
        open(R.id.tvDept);
        // Waits for the full seven-row department list so the search filters loaded data. "ek"
        // then narrows it to the single row 儿科.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 7;
            }
        });
        type(picker, R.id.etSearch, "ek");
        assertEquals(1, list.getAdapter().getCount());
        assertPicked(6, "儿科", Screens.pick(picker, "儿科"));
    }

    @Test
    public void provinceOpensItsCitiesBackReturnsAndACityListsItsHospitals() throws Exception {
        open(R.id.tvHospital);
        waitForRow("福建省");
        // Tapping the province row directly, with item id 0, descends to its cities without
        // finishing the picker. Back then returns to the top level, which has three rows.
        list.performItemClick(null, position(list, "福建省"), 0);
        waitForRow("厦门市");
        picker.findViewById(R.id.btnBack).performClick();
        assertEquals(3, list.getAdapter().getCount());
        // Walking province, city and hospital in turn finishes the picker with that hospital's id
        // 1003 and its name.
        assertPicked(1003, "厦门市中心医院", Screens.pick(picker, "福建省", "厦门市", "厦门市中心医院"));
    }

    @Test
    public void locatedCitySearchAndATypedHospitalName() throws Exception {
        open(R.id.tvHospital);
        final TextView location = (TextView) picker.findViewById(R.id.tvLocation);
        // The location label begins with the city name and a full-width bracket once a location
        // has been resolved, so the test waits for that text before tapping the row.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return location.getText().toString().startsWith("北京（");
            }
        });
        // Tapping the location row lists that city's hospitals and hides the row itself, as the
        // GONE check below shows.
        picker.findViewById(R.id.layoutLocation).performClick();
        waitForRow("北京市东城医院");
        assertEquals(View.GONE, picker.findViewById(R.id.layoutLocation).getVisibility());
        // This pinyin abbreviation leaves exactly one matching hospital.
        type(picker, R.id.etSearch, "bjsdc");
        assertEquals(1, list.getAdapter().getCount());
        // After this text the submit area for a typed hospital name becomes visible.
        type(picker, R.id.etSearch, "协和");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.layoutSubmit).getVisibility());
        type(picker, R.id.etCustomHospital, "北京协和医院");
        // Submitting a typed name finishes the picker with id -1 instead of a listed hospital's
        // id.
        picker.findViewById(R.id.btnSubmit).performClick();
        assertTrue(picker.isFinishing());
        assertPicked(-1, "北京协和医院", shadowOf(picker).getResultIntent());
    }
}

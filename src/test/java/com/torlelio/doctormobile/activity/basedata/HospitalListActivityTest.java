package com.torlelio.doctormobile.activity.basedata;

import static com.torlelio.doctormobile.activity.Screens.position;
import static com.torlelio.doctormobile.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.Screens;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A6: pick a hospital by area levels, by the located city, by pinyin search, or by a typed name. */
@RunWith(RobolectricTestRunner.class)
public class HospitalListActivityTest {

    private HospitalListActivity_ picker;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
        picker = Robolectric.buildActivity(HospitalListActivity_.class).setup().get();
        list = (ListView) picker.findViewById(R.id.listView);
    }

    private void waitForRow(final String name) throws Exception {
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return position(list, name) >= 0;
            }
        });
    }

    @Test
    public void provinceOpensItsCitiesBackReturnsAndACityListsItsHospitals() throws Exception {
        waitForRow("福建省");
        list.performItemClick(null, position(list, "福建省"), 0);
        waitForRow("厦门市");
        picker.findViewById(R.id.btnBack).performClick();
        assertEquals(3, list.getAdapter().getCount());
        Intent result = Screens.pick(picker, "福建省", "厦门市", "厦门市中心医院");
        assertEquals(1003, result.getIntExtra("id", 0));
        assertEquals("厦门市中心医院", result.getStringExtra("name"));
    }

    @Test
    public void locatedCitySearchAndATypedHospitalName() throws Exception {
        final TextView location = (TextView) picker.findViewById(R.id.tvLocation);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return location.getText().toString().startsWith("北京（");
            }
        });
        picker.findViewById(R.id.layoutLocation).performClick();
        waitForRow("北京市东城医院");
        assertEquals(View.GONE, picker.findViewById(R.id.layoutLocation).getVisibility());
        type(picker, R.id.etSearch, "bjsdc");
        assertEquals(1, list.getAdapter().getCount());
        type(picker, R.id.etSearch, "协和");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.layoutSubmit).getVisibility());
        type(picker, R.id.etCustomHospital, "北京协和医院");
        picker.findViewById(R.id.btnSubmit).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(-1, result.getIntExtra("id", 0));
        assertEquals("北京协和医院", result.getStringExtra("name"));
    }
}

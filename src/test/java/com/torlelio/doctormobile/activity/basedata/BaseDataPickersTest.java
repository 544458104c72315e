package com.torlelio.doctormobile.activity.basedata;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.Screens;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A7, A8, A9: the department, title and bank pickers hand back the chosen row's id and name. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataPickersTest {

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    private void assertPicked(int id, String name, Intent result) {
        assertEquals(id, result.getIntExtra("id", 0));
        assertEquals(name, result.getStringExtra("name"));
    }

    @Test
    public void departmentFoundByPinyin() throws Exception {
        final Activity picker = Robolectric.buildActivity(DeptListActivity_.class).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.listView);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 7;
            }
        });
        Screens.type(picker, R.id.etSearch, "ek");
        assertEquals(1, list.getAdapter().getCount());
        assertPicked(6, "儿科", Screens.pick(picker, "儿科"));
    }

    @Test
    public void title() throws Exception {
        Activity picker = Robolectric.buildActivity(TitleListActivity_.class).setup().get();
        assertPicked(2, "副主任医师", Screens.pick(picker, "副主任医师"));
    }

    @Test
    public void bank() throws Exception {
        Activity picker = Robolectric.buildActivity(BankListActivity_.class).setup().get();
        assertPicked(4, "招商银行", Screens.pick(picker, "招商银行"));
    }
}

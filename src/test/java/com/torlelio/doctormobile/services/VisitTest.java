/*
 * Drives doctor 100001's home-visit items through the screens and checks both what the list draws
 * and what the backend keeps. Each test opens the list from the tools tab with open(n), which
 * waits for n rows. Adding and editing walk a chain of screens through Screens.tap and
 * Screens.next, and Screens.save or Screens.unwind hand each finished screen's result back up that
 * chain. A slot tag is day then slot as two digits, and the saved times array holds seven days of
 * three slots, so tag "73" lands in times[6][2].
 */
package com.torlelio.doctormobile.services;

import static com.torlelio.doctormobile.services.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.visit.AddVisitActivity_;
import com.torlelio.doctormobile.activity.visit.SetVisitAddressActivity_;
import com.torlelio.doctormobile.activity.visit.SetVisitConditionActivity_;
import com.torlelio.doctormobile.activity.visit.SetVisitPriceActivity_;
import com.torlelio.doctormobile.activity.visit.SetVisitTypeActivity_;
import com.torlelio.doctormobile.activity.visit.VisitMainActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I7-I12: the home-visit items (list, add in four screens, edit, switch, remove) and the visit condition. */
@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    private static final int[] ROW = {R.id.tvPositionTag, R.id.tvType, R.id.tvTime, R.id.tvAddress};
    /**
     * The one item the backend starts with, as rows(list, ROW) renders it; later expectations
     * append new rows after " | ".
     */
    private static final String SEEDED = "1 专家门诊 周一上午、周三下午、周五上午 福州市鼓楼区东街134号";

    /**
     * Kept across open() calls so the sign-in runs once; a test that signs in itself sets it
     * first.
     */
    private MainTabActivity_ main;
    /**
     * Replaced on each open(), since every call taps the tab row again and starts a new list
     * screen.
     */
    private VisitMainActivity_ visits;
    private ListView list;

    @After
    public void tearDown() {
        MainScreen.closeAll();
    }

    /** Signs in (once) and opens the visit items from the tools tab, once n rows show. */
    private void open(final int n) throws Exception {
        if (main == null) {
            main = Screens.signIn("13800000001");
        }
        visits = Screens.fromTab(main, R.id.rbTabTool, R.id.tool_visit, VisitMainActivity_.class);
        list = (ListView) visits.findViewById(R.id.list_view);
        // The rows arrive from the backend after the screen opens, so reading them before this
        // wait could see an empty adapter.
        Screens.untilRows(list, n);
    }

    /** Taps a row; the list's header is its row 0. */
    private void tapRow(ListView rows, int i) {
        // With i = 0 the click goes to position 1, the first item.
        rows.performItemClick(null, i + 1, 0);
    }

    /** Sets how many patients the slot (tag day+slot, day 1 = Sunday) takes, on its picker. */
    private static NumberPicker slot(AddVisitActivity_ add, String tag, int n) {
        // The grid cell is found by its tag, and tapping it opens the picker dialog that dialog()
        // then fetches.
        add.findViewById(R.id.layoutContainer).findViewWithTag(tag).performClick();
        AlertDialog d = dialog();
        NumberPicker picker = (NumberPicker) d.findViewById(R.id.npinterval);
        picker.setValue(n);
        ok(d);
        return picker;
    }

    /** "Add" on the list: the first type, an address, the second price, then the times screen. */
    private AddVisitActivity_ add() throws Exception {
        // Each step goes through tap or next so the screen is recorded in Screens' chain and its
        // result can reach its opener on unwind.
        SetVisitTypeActivity_ types = tap(visits, R.id.ibtnAddVisit, SetVisitTypeActivity_.class);
        final ListView typeList = (ListView) types.findViewById(R.id.list_view);
        // The three types load after the screen opens; tapping earlier would hit no row.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return typeList.getAdapter().getCount() == 3;
            }
        });
        tapRow(typeList, 0);
        // Picking a type starts the address screen from the type screen itself, so it is fetched
        // with next rather than tap.
        SetVisitAddressActivity_ address = next(types, SetVisitAddressActivity_.class);
        // The spaces around the address test trimming: the list later shows it without them.
        type(address, R.id.etAddress, " 福州市台江区五一路8号 ");
        SetVisitPriceActivity_ price = tap(address, R.id.btnNavRight, SetVisitPriceActivity_.class);
        // secondLayout is the 100元 price; choosing it opens the times screen.
        return tap(price, R.id.secondLayout, AddVisitActivity_.class);
    }

    @Test
    public void listShowsTheItems() throws Exception {
        open(1);
        assertEquals(SEEDED, rows(list, ROW));
        // A selected imgVisitOn marks the seeded item as enabled.
        assertTrue(row(list, 0).findViewById(R.id.imgVisitOn).isSelected());
    }

    @Test
    public void addThroughTypeAddressPriceAndTimes() throws Exception {
        open(1);
        AddVisitActivity_ add = add();
        assertEquals("普通门诊 福州市台江区五一路8号 100元", text(add, R.id.tvVisitType) + " "
                + text(add, R.id.tvVisitAddress) + " " + text(add, R.id.tvVisitPrice));
        // Tag "11" (Sunday, slot 1) with 3 gives times[0] = [3,0,0]; tag "73" (Saturday, slot 3)
        // with 1 gives times[6] = [0,0,1], listed as 周日上午、周六晚上.
        slot(add, "11", 3);
        slot(add, "73", 1);
        assertEquals("3", text(add, R.id.tvVisitLimit_11));
        save(add);
        Screens.untilRows(list, 2);
        assertEquals(SEEDED + " | 2 普通门诊 周日上午、周六晚上 福州市台江区五一路8号", rows(list, ROW));
        // The new item gets id "2", after the seeded "1".
        JSONObject saved = item("visitItems", "2");
        assertEquals("[[3,0,0],[0,0,0],[0,0,0],[0,0,0],[0,0,0],[0,0,0],[0,0,1]]", saved.getJSONArray("times").toString());
        // Price 100 and type 1 follow from the second price and first type chosen in add(); the
        // new item is saved enabled.
        assertEquals("100 1 true", saved.getInt("price") + " " + saved.getInt("type") + " " + saved.getBoolean("enabled"));
    }

    @Test
    public void editTypePriceAddressAndTimes() throws Exception {
        open(1);
        tapRow(list, 0);
        AddVisitActivity_ edit = next(visits, AddVisitActivity_.class);
        // The edit screen fills from the loaded item, so the test waits for the seeded price
        // before reading the seeded 5 in Monday morning's slot.
        untilText(edit, R.id.tvVisitPrice, "200元");
        assertEquals("5", text(edit, R.id.tvVisitLimit_21));

        SetVisitTypeActivity_ types = tap(edit, R.id.rlVisitType, SetVisitTypeActivity_.class);
        final ListView typeList = (ListView) types.findViewById(R.id.list_view);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return typeList.getAdapter().getCount() == 3;
            }
        });
        // Row 2 is the third type, saved as type 3; unwind passes the finished type screen's
        // result to the edit screen.
        tapRow(typeList, 2);
        Screens.unwind();
        tap(edit, R.id.rlVisitPrice, SetVisitPriceActivity_.class).findViewById(R.id.fifthLayout).performClick();
        Screens.unwind();
        SetVisitAddressActivity_ address = tap(edit, R.id.rlVisitAddress, SetVisitAddressActivity_.class);
        assertEquals("福州市鼓楼区东街134号", text(address, R.id.etAddress));
        type(address, R.id.etAddress, "福州市鼓楼区杨桥路1号");
        // Saving the address here returns to the edit screen instead of opening the price screen
        // as in add().
        address.findViewById(R.id.btnNavRight).performClick();
        Screens.unwind();
        assertEquals("上门诊疗 福州市鼓楼区杨桥路1号 500元", text(edit, R.id.tvVisitType) + " "
                + text(edit, R.id.tvVisitAddress) + " " + text(edit, R.id.tvVisitPrice));
        // "21" set to 0 empties times[1], and "31" with 2 gives times[2] = [2,0,0]; Wednesday
        // afternoon's 3 and Friday morning's 5 stay.
        slot(edit, "21", 0);
        slot(edit, "31", 2);
        save(edit);
        // Polled by content, not row count, since editing keeps the list at one row.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list, ROW).equals("1 上门诊疗 周二上午、周三下午、周五上午 福州市鼓楼区杨桥路1号");
            }
        });
        JSONObject saved = item("visitItems", "1");
        assertEquals("[[0,0,0],[0,0,0],[2,0,0],[0,3,0],[0,0,0],[5,0,0],[0,0,0]]", saved.getJSONArray("times").toString());
        assertEquals("500 3 true", saved.getInt("price") + " " + saved.getInt("type") + " " + saved.getBoolean("enabled"));
    }

    @Test
    public void switchOffAndOn() throws Exception {
        open(1);
        // row() builds the row anew from the adapter, so each read reflects the item's current
        // state.
        row(list, 0).findViewById(R.id.imgVisitOn).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !row(list, 0).findViewById(R.id.imgVisitOn).isSelected();
            }
        });
        assertFalse(item("visitItems", "1").getBoolean("enabled"));
        row(list, 0).findViewById(R.id.imgVisitOn).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return item("visitItems", "1").getBoolean("enabled");
            }
        });
    }

    @Test
    public void removeAfterConfirming() throws Exception {
        open(1);
        // Position 1 is the first item, past the header; the listener is called directly as a long
        // press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        AlertDialog confirm = dialog();
        assertEquals(visits.getString(R.string.tip_remove_visit), shadowOf(confirm).getMessage().toString());
        ok(confirm);
        Screens.untilRows(list, 0);
        assertTrue(items("visitItems").isEmpty());
        // with no item left, the list starts the add flow as it opens
        visits.onBackPressed();
        // Reopened with no items, the list starts the type screen by itself, so the test waits for
        // that start before opening it.
        final VisitMainActivity_ again = Screens.fromTab(main, R.id.rbTabTool, R.id.tool_visit, VisitMainActivity_.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(again).peekNextStartedActivityForResult() != null;
            }
        });
        next(again, SetVisitTypeActivity_.class);
    }

    /**
     * A slot takes 0 (closed) to 10 patients; an item needs an open slot, and an enabled item may
     * not share a slot with another enabled one, when added or switched on.
     */
    @Test
    public void slotsAreBoundedAndMayNotOverlap() throws Exception {
        // Signing in here and setting main lets consultant add its item before the list opens,
        // without open() signing in again.
        main = Screens.signIn("13800000001");
        // A disabled item holding 4 patients in times[3][1], Wednesday afternoon, which the seeded
        // enabled item also holds.
        MainScreen.consultant("visitItemSave", "info", "{\"enabled\":false,\"price\":50,\"address\":\"西街\",\"type\":1,"
                + "\"times\":[[0,0,0],[0,0,0],[0,0,0],[0,4,0],[0,0,0],[0,0,0],[0,0,0]]}");
        open(2);
        // Switching the second item on clashes with the seeded one, so the screen names the slot
        // and the backend keeps it disabled.
        row(list, 1).findViewById(R.id.imgVisitOn).performClick();
        assertEquals("时间段重复:\"周三下午\"", crouton(visits));
        assertFalse(item("visitItems", "2").getBoolean("enabled"));

        AddVisitActivity_ add = add();
        // Tag "12" is Sunday afternoon; 10 is the picker's top value.
        NumberPicker picker = slot(add, "12", 10);
        assertEquals("0 10 不开通", picker.getMinValue() + " " + picker.getMaxValue() + " " + picker.getDisplayedValues()[0]);
        assertEquals("10", text(add, R.id.tvVisitLimit_12));
        slot(add, "12", 0);
        // Back at 0 the slot's label is empty, and with no open slot left save is refused.
        assertEquals("", text(add, R.id.tvVisitLimit_12));
        add.findViewById(R.id.btnNavRight).performClick();
        assertEquals(add.getString(R.string.tip_add_visit_no_limit), crouton(add));
        // Still two items and the screen still open: the refusal happens before anything reaches
        // the backend.
        assertEquals(2, items("visitItems").size());
        assertFalse(add.isFinishing());
    }

    /** No screen opens it; started with its intent, it saves the visit condition. */
    @Test
    public void visitCondition() throws Exception {
        Screens.signIn("13800000001");
        Intent intent = SetVisitConditionActivity_.intent(RuntimeEnvironment.getApplication()).content("仅限福州市区").get();
        final SetVisitConditionActivity_ screen = MainScreen.open(Robolectric.buildActivity(SetVisitConditionActivity_.class,
                intent)).get();
        // The counter falls from 94 to 91 as the text grows from 6 to 9 characters, one per
        // character.
        assertEquals("94", text(screen, R.id.tvCount));
        type(screen, R.id.etContent, "仅限鼓楼区、台江区");
        assertEquals("91", text(screen, R.id.tvCount));
        screen.findViewById(R.id.btnNavRight).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The screen both returns the new text in its result and saves it on the doctor's backend
        // record.
        assertEquals("仅限鼓楼区、台江区", shadowOf(screen).getResultIntent().getStringExtra("content"));
        assertEquals("仅限鼓楼区、台江区", Screens.doctor().getString("visitCondition"));
    }
}

/*
 * Tests the phone service screen under a scripted server: its price, call length and list of time
 * slots, plus adding, editing, switching and removing a slot. open() signs in, opens the screen
 * from the tools tab and waits for the expected number of rows. After each change the test checks
 * the list's row text through ROW and the server's phoneItems or doctor record, using saved() to
 * print a slot compactly. Changes made on child screens come back through Screens.unwind, which
 * the polls call before each check. @After closes every screen.
 */
package com.torlelio.doctormobile.services;

import static com.torlelio.doctormobile.services.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.phone.AddPhoneActivity_;
import com.torlelio.doctormobile.activity.phone.CustomPhonePriceActivity_;
import com.torlelio.doctormobile.activity.phone.CustomPhoneTimeLimitActivity_;
import com.torlelio.doctormobile.activity.phone.PhoneMainActivity_;
import com.torlelio.doctormobile.activity.phone.SelectAccessDayActivity_;
import com.torlelio.doctormobile.activity.phone.SetPhonePriceActivity_;
import com.torlelio.doctormobile.activity.phone.SetPhoneTimeLimitActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.util.UIHelper;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** I13-I19: the phone service (its slots: list, add, edit, switch, remove; its price and call length). */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * The view ids whose texts rows(list, ROW) joins for each row. Rows are separated by " | ",
     * and SEEDED is the joined text of the one seeded slot.
     */
    private static final int[] ROW = {R.id.tvPositionTag, R.id.tvTime, R.id.tvRepeatTime, R.id.tvCallLimit};
    private static final String SEEDED = "1 19:00-22:00 周一、周三、周五 可预约8人";

    private MainTabActivity_ main;
    private PhoneMainActivity_ phone;
    private ListView list;

    @After
    public void tearDown() {
        MainScreen.closeAll();
    }

    /** Signs in and opens the phone service from the tools tab, once n slots show. */
    private void open(final int n) throws Exception {
        main = Screens.signIn("13800000001");
        phone = Screens.fromTab(main, R.id.rbTabTool, R.id.tool_phone, PhoneMainActivity_.class);
        list = (ListView) phone.findViewById(R.id.list_view);
        Screens.untilRows(list, n);
    }

    private static boolean ticked(Activity screen, int id) {
        // A day counts as ticked when its image was made from icon_checkbox_on.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.icon_checkbox_on;
    }

    /**
     * Prints a stored slot as "start-end days callLimit enabled", with times in minutes after
     * midnight. For example, 1140-1320 is 19:00-22:00.
     */
    private static String saved(JSONObject o) throws Exception {
        return o.getInt("startTime") + "-" + o.getInt("endTime") + " " + o.getJSONArray("days") + " "
                + o.getInt("callLimit") + " " + o.getBoolean("enabled");
    }

    @Test
    public void setupShowsPriceCallLengthAndSlots() throws Exception {
        open(1);
        // The seeded price and call length.
        assertEquals("50元 15分钟", text(phone, R.id.tvPhonePrice) + " " + text(phone, R.id.tvPhoneTimeLimit));
        assertEquals(SEEDED, rows(list, ROW));
        // A selected switch image means the slot is enabled.
        assertTrue(row(list, 0).findViewById(R.id.imgVisitOn).isSelected());
    }

    @Test
    public void addASlot() throws Exception {
        open(1);
        AddPhoneActivity_ add = tap(phone, R.id.layoutAddVisit, AddPhoneActivity_.class);
        assertEquals("19:00 22:00 8人", text(add, R.id.tvPhoneTimeStart) + " " + text(add, R.id.tvPhoneTimeEnd)
                + " " + text(add, R.id.tvPhoneLimitNum));
        add.findViewById(R.id.layoutSaturday).performClick();
        add.findViewById(R.id.layoutSunday).performClick();
        // The days are listed Sunday first, even though Saturday was tapped first.
        assertEquals("周日、周六", text(add, R.id.tvPhoneRepeat));
        add.findViewById(R.id.layoutPhoneLimitNum).performClick();
        AlertDialog limit = dialog();
        ((NumberPicker) limit.findViewById(R.id.npinterval)).setValue(4);
        ok(limit);
        assertEquals("5人", text(add, R.id.tvPhoneLimitNum));
        save(add);
        Screens.untilRows(list, 2);
        assertEquals(SEEDED + " | 2 19:00-22:00 周日、周六 可预约5人", rows(list, ROW));
        // day 0 is Sunday
        assertEquals("1140-1320 [1,0,0,0,0,0,1] 5 true", saved(item("phoneItems", "2")));
    }

    @Test
    public void editASlotsDays() throws Exception {
        open(1);
        // Tapping row 0 opens the slot's edit screen, which first loads the slot's days.
        list.performItemClick(null, 0, 0);
        AddPhoneActivity_ edit = next(phone, AddPhoneActivity_.class);
        untilText(edit, R.id.tvPhoneRepeat, "周一、周三、周五");
        SelectAccessDayActivity_ days = tap(edit, R.id.layoutPhoneRepeat, SelectAccessDayActivity_.class);
        // Wednesday is toggled off and Sunday on. unwind then delivers the day screen's result to
        // the edit screen.
        days.findViewById(R.id.layoutWednesday).performClick();
        days.findViewById(R.id.layoutSunday).performClick();
        days.findViewById(R.id.btnNavRight).performClick();
        Screens.unwind();
        assertEquals("周日、周一、周五", text(edit, R.id.tvPhoneRepeat));
        assertTrue(ticked(edit, R.id.imgCheckSunday));
        assertFalse(ticked(edit, R.id.imgCheckWednesday));
        save(edit);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list, ROW).equals("1 19:00-22:00 周日、周一、周五 可预约8人");
            }
        });
        // The flags now mark Sunday, Monday and Friday, and the limit stays 8.
        assertEquals("1140-1320 [1,1,0,0,0,1,0] 8 true", saved(item("phoneItems", "1")));
    }

    @Test
    public void switchOffAndOn() throws Exception {
        open(1);
        // Each tap flips the switch and the server's enabled flag. The second tap is checked only
        // on the server.
        row(list, 0).findViewById(R.id.imgVisitOn).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !row(list, 0).findViewById(R.id.imgVisitOn).isSelected();
            }
        });
        assertFalse(item("phoneItems", "1").getBoolean("enabled"));
        row(list, 0).findViewById(R.id.imgVisitOn).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return item("phoneItems", "1").getBoolean("enabled");
            }
        });
    }

    @Test
    public void removeAfterConfirming() throws Exception {
        open(1);
        // The long-click listener is called directly with position 0, and confirming the dialog
        // removes the slot.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ok(dialog());
        Screens.untilRows(list, 0);
        assertTrue(items("phoneItems").isEmpty());
    }

    @Test
    public void priceFromAPresetThenTypedIn() throws Exception {
        open(1);
        // The third preset stores price 200.
        tap(phone, R.id.layoutPhonePrice, SetPhonePriceActivity_.class).findViewById(R.id.btnThird).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // unwind runs on every poll, so results from finished child screens reach the
                // phone screen.
                Screens.unwind();
                return "200元".equals(text(phone, R.id.tvPhonePrice));
            }
        });
        assertEquals(200, doctor().getJSONObject("phone").getInt("price"));

        SetPhonePriceActivity_ prices = tap(phone, R.id.layoutPhonePrice, SetPhonePriceActivity_.class);
        CustomPhonePriceActivity_ custom = tap(prices, R.id.layoutCustomSetting, CustomPhonePriceActivity_.class);
        // 49 is refused with the invalid-fee message. 88 is accepted further down, and the custom
        // screen finishes.
        type(custom, R.id.etFee, "49");
        custom.findViewById(R.id.btnNavRight).performClick();
        assertEquals(custom.getString(R.string.text_phone_fee_custom_invalid), ShadowToast.getTextOfLatestToast());
        type(custom, R.id.etFee, "88");
        custom.findViewById(R.id.btnNavRight).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Screens.unwind();
                return "88元".equals(text(phone, R.id.tvPhonePrice));
            }
        });
        assertTrue(custom.isFinishing());
        assertEquals(88, doctor().getJSONObject("phone").getInt("price"));
    }

    @Test
    public void callLengthFromAPresetThenTypedIn() throws Exception {
        open(1);
        // The second preset is 10 minutes. A typed 25 is then accepted without any refusal step.
        tap(phone, R.id.layoutTimeLimit, SetPhoneTimeLimitActivity_.class).findViewById(R.id.btnSecond).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Screens.unwind();
                return "10分钟".equals(text(phone, R.id.tvPhoneTimeLimit));
            }
        });
        assertEquals(10, doctor().getJSONObject("phone").getInt("timeLimit"));

        SetPhoneTimeLimitActivity_ limits = tap(phone, R.id.layoutTimeLimit, SetPhoneTimeLimitActivity_.class);
        CustomPhoneTimeLimitActivity_ custom = tap(limits, R.id.layoutCustomSetting, CustomPhoneTimeLimitActivity_.class);
        type(custom, R.id.etFee, "25");
        custom.findViewById(R.id.btnNavRight).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Screens.unwind();
                return "25分钟".equals(text(phone, R.id.tvPhoneTimeLimit));
            }
        });
        assertEquals(25, doctor().getJSONObject("phone").getInt("timeLimit"));
    }

    /** A slot starts before it ends, and may not overlap an enabled slot on a day they share. */
    @Test
    public void startBeforeEndAndNoOverlap() throws Exception {
        open(1);
        AddPhoneActivity_ add = tap(phone, R.id.layoutAddVisit, AddPhoneActivity_.class);
        add.findViewById(R.id.layoutMonday).performClick();
        add.findViewById(R.id.layoutPhoneTimeStart).performClick();
        TimePickerDialog start = (TimePickerDialog) dialog();
        // A start of 22:30 is after the 22:00 end, so saving shows the time error in a crouton.
        start.updateTime(22, 30);
        ok(start);
        assertEquals("22:30", text(add, R.id.tvPhoneTimeStart));
        add.findViewById(R.id.btnNavRight).performClick();
        assertEquals(add.getString(R.string.tip_phone_time_error), crouton(add));

        // Clearing the crouton ensures the next crouton read is the new message.
        UIHelper.clearCrouton();
        add.findViewById(R.id.layoutPhoneTimeStart).performClick();
        start = (TimePickerDialog) dialog();
        // 21:00-22:00 on Monday overlaps the seeded enabled 19:00-22:00 Monday slot. The message
        // quotes that range and day, the screen stays open and the server keeps one slot.
        start.updateTime(21, 0);
        ok(start);
        add.findViewById(R.id.btnNavRight).performClick();
        assertEquals("时间段重复:\"21:00-22:00，周一\"", crouton(add));
        assertFalse(add.isFinishing());
        assertEquals(1, items("phoneItems").size());
    }
}

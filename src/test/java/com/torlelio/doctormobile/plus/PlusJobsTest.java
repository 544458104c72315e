/*
 * Tests the plus list opened from the tools tab and adding a plus for a patient, with the Flow
 * rule supplying the login, the screen helpers and the server lookups. tapDay drives the date
 * dialog's calendar view by laying it out at a known size and sending a touch at the computed cell
 * of the chosen day. The add test picks a day three days ahead and the afternoon, saves, checks
 * the stored time, and then hands the screen's result to the patient chat to see the tip message.
 * The refusal test taps yesterday and then saves with no date, expecting toasts and no stored
 * plus.
 */
package com.torlelio.doctormobile.plus;

import static com.torlelio.doctormobile.followup.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.plus.SelectPlusDateActivity_;
import com.torlelio.doctormobile.followup.Flow;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The plus list from the tools tab; add a plus (SelectPlusDateActivity, which nothing opens). */
@RunWith(RobolectricTestRunner.class)
public class PlusJobsTest {

    /**
     * A JUnit rule instance, used for logIn, open, next and patient throughout the tests.
     */
    @Rule
    public final Flow flow = new Flow();
    private MainTabActivity_ main;

    @Before
    public void logIn() throws Exception {
        main = flow.logIn();
    }

    @Test
    public void listShowsTheServersPlusesWithPastOnesCovered() throws Exception {
        click(main, R.id.rbTabTool);
        click(main, R.id.tool_improver);
        Activity plus = flow.next(main);
        // The test waits until two pluses show. Its checks read list rows 1 and 2; the first row
        // has no cover and the second row is covered.
        idleUntil(() -> shown(plus) == 2);
        assertEquals("王强", text(row(list(plus), 1), R.id.tvName));
        assertEquals(View.GONE, row(list(plus), 1).findViewById(R.id.viewCover).getVisibility());
        assertEquals("刘伟", text(row(list(plus), 2), R.id.tvName));
        assertEquals(View.VISIBLE, row(list(plus), 2).findViewById(R.id.viewCover).getVisibility());
    }

    private Activity selectPlusDate() {
        // Opens the screen directly with the customer's name, member id and id as intent extras.
        return flow.open(SelectPlusDateActivity_.class,
                SelectPlusDateActivity_.intent(app()).customerName("周婷").memberId("M2006").customerId(2006).get());
    }

    /** A tap on a day of the calendar dialog (its grid starts on the Sunday on or before the 1st). */
    private static void tapDay(Activity a, Calendar day) {
        click(a, R.id.layoutSelectDate);
        View calendar = dialog().findViewById(R.id.calendar);
        // At 700x700 each of the seven columns is 100 px wide. The cell maths below relies on that
        // width.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 700);
        calendar.draw(new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888))); // shown before a tap
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        // Moves back to the Sunday on or before the 1st. For example, if the 1st is a Wednesday
        // (DAY_OF_WEEK 4), SUNDAY (1) minus 4 moves back 3 days.
        start.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
        // Both calendars keep the current time of day, so their difference is whole days. Rounding
        // absorbs an hour gained or lost at a daylight-saving change.
        int index = (int) Math.round((day.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        // Index 12, for example, gives column 5 and row 1, so the tap lands at x 550, y 250. The
        // extra 1.5 puts the first grid row 100 px below the view's top.
        float x = (index % 7 + 0.5f) * 100, y = (index / 7 + 1.5f) * 100;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void addsAPlusWhoseTimeTheChatShows() throws Exception {
        Activity select = selectPlusDate();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        tapDay(select, day);
        ((NumberPicker) dialog().findViewById(R.id.npinterval)).setValue(1);
        confirm();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(date, text(select, R.id.tvSelectDate));
        assertEquals("下午", text(select, R.id.tvSelectTime));
        click(select, R.id.btnNavRight);
        idleUntil(() -> shadowOf(select).getResultIntent() != null);
        // The server holds scheduleTime in seconds, here local 15:00 on the chosen day divided
        // down from milliseconds.
        long when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " 15:00").getTime() / 1000;
        assertEquals(when, find("pluses", "customerId", 2006).getLong("scheduleTime"));

        // the chat with the patient (patient detail, "send message") reads this result (request
        // 10026) and shows it as a tip
        Activity patient = flow.patient(2006);
        click(patient, R.id.rowSendMessage);
        Activity chat = flow.next(patient);
        // onActivityResult is protected, so reflection calls it with the select screen's result
        // intent.
        ReflectionHelpers.callInstanceMethod(Activity.class, chat, "onActivityResult",
                ClassParameter.from(int.class, 10026), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, StandIns.parcelled(shadowOf(select).getResultIntent())));
        String tip = app().getString(R.string.text_plus_chat_tip_message, date + " 下午");
        ListView messages = (ListView) chat.findViewById(R.id.listView);
        // Polls until the last message row reads the tip built from the date and "下午".
        idleUntil(() -> text(row(messages, messages.getAdapter().getCount() - 1), R.id.contentText).equals(tip));
    }

    @Test
    public void aDayBeforeTodayIsRefused() throws Exception {
        Activity select = selectPlusDate();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // yesterday is on the calendar's page unless today is a Sunday the 1st
        if (yesterday.get(Calendar.MONTH) == first.get(Calendar.MONTH) || first.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            tapDay(select, yesterday);
            assertEquals(app().getString(R.string.tip_select_date_error), ShadowToast.getTextOfLatestToast());
        }
        // Saving without a chosen date gives the no-date toast. This also shows that the refused
        // tap left no date set.
        click(select, R.id.btnNavRight);
        assertEquals(app().getString(R.string.tip_no_select_date), ShadowToast.getTextOfLatestToast());
        assertNull(find("pluses", "customerId", 2006));
    }
}

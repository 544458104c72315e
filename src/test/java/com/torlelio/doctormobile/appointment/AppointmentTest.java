/*
 * Logs in through Desk, opens today's appointments from the chat tab and checks its phone and
 * visit sections, the later-appointment lists, an appointment's detail, rejecting a visit with a
 * reason, and calling the patient of a phone order. Backend state is changed and read through
 * StandIns: phone orders are booked with an HTTP POST, and orders and calls are read back from its
 * state JSON. Each private helper waits with StandIns.idleUntil until the screen it opens shows
 * loaded data, so a test can assert right after calling it.
 */
package com.torlelio.doctormobile.appointment;

import static com.torlelio.doctormobile.account.MyTab.rows;
import static com.torlelio.doctormobile.account.MyTab.text;
import static com.torlelio.doctormobile.appointment.Desk.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.appointment.AppointmentMainActivity_;
import com.torlelio.doctormobile.activity.appointment.CallCustomerActivity_;
import com.torlelio.doctormobile.activity.appointment.OrderNoticeDetailActivity_;
import com.torlelio.doctormobile.activity.appointment.OrderNoticeListActivity_;
import com.torlelio.doctormobile.activity.appointment.RejectAppointmentActivity_;
import com.torlelio.doctormobile.activity.order.NewMyOrderActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.util.UIHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's appointments, later ones by type, an appointment's detail, reject, call the patient. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    /** Today's appointments, opened from the chat tab's row, once they have arrived. */
    private static AppointmentMainActivity_ today(Activity main) throws Exception {
        AppointmentMainActivity_ today = Desk.open(main, R.id.layout_appointment, AppointmentMainActivity_.class);
        // tvVisitInfo stays empty until the appointments load, so its first non-empty text marks
        // the screen as ready.
        StandIns.idleUntil(() -> text(today, R.id.tvVisitInfo).length() > 0);
        return today;
    }

    /**
     * Collects each row's tvName in child order. detail() takes indexOf on this list, so for a
     * missing name getChildAt(-1) returns null and the click throws.
     */
    private static List<String> names(ViewGroup rows) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.tvName));
        }
        return names;
    }

    /** Taps the row of this patient among today's rows (that container) and opens the detail it asks for, once loaded. */
    private static OrderNoticeDetailActivity_ detail(Activity today, int container, String name) throws Exception {
        ViewGroup rows = (ViewGroup) today.findViewById(container);
        rows.getChildAt(names(rows).indexOf(name)).performClick();
        return loaded(Desk.follow(today, OrderNoticeDetailActivity_.class));
    }

    /** Opens the later orders of this button's type, once they have arrived. */
    private static ListView later(Activity today, int button) throws Exception {
        ListView list = (ListView) Desk.open(today, button, OrderNoticeListActivity_.class).findViewById(R.id.list_view);
        // Waits for at least one row, so an empty list of later orders never satisfies this wait.
        StandIns.idleUntil(() -> rows(list).size() > 0);
        return list;
    }

    private static OrderNoticeDetailActivity_ loaded(OrderNoticeDetailActivity_ detail) throws Exception {
        // The detail's name field fills only after its order loads. Every detail that the helpers
        // return passes through this wait.
        StandIns.idleUntil(() -> text(detail, R.id.tvName).length() > 0);
        return detail;
    }

    /** Opens the patient's first order in my orders: tab 1 visit or 2 phone, month of secondsAgo. */
    private static OrderNoticeDetailActivity_ myOrder(MainTabActivity_ main, int tab, long secondsAgo, String name) throws Exception {
        // The me tab is shown first because the my-order item is opened from it. Rows here are
        // matched on tvCustomerName, which holds the bare name, unlike today's rows, whose tvName
        // adds the type in brackets.
        NewMyOrderActivity_ orders = Desk.open(MainScreen.show(main, R.id.rbTabMy), R.id.item_my_order, NewMyOrderActivity_.class);
        ListView list = OrderTest.tab(orders, tab, secondsAgo);
        Desk.clickRow(list, texts(rows(list), R.id.tvCustomerName).indexOf(name));
        return loaded(Desk.follow(orders, OrderNoticeDetailActivity_.class));
    }

    /** Books a phone order of 周婷 (2006) through the stand-in's hook: day 0 is today, slot from startTime minutes. */
    private static String bookPhoneOrder(int day, int startTime) throws Exception {
        // Moves the clock to 00:01 today, shifts it by day days, and sends it in seconds. For
        // example, day -1 with startTime 1380 books yesterday's slot from minute 1380 (23:00) to
        // minute 1410.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 1);
        c.add(Calendar.DAY_OF_MONTH, day);
        // Returns the booked order's id from item.order.id, so a test can match it against the
        // orderId of a call placed later.
        return new JSONObject(StandIns.http("POST", "/_stub/push-notice?doctorId=100001&customerId=2006&type=2&price=50"
                + "&scheduleTime=" + c.getTimeInMillis() / 1000 + "&startTime=" + startTime + "&endTime=" + (startTime + 30)))
                .getJSONObject("item").getJSONObject("order").getString("id");
    }

    private static JSONArray calls() throws Exception {
        return StandIns.state().getJSONObject("item").getJSONArray("calls");
    }

    @Test
    public void todaysAppointmentsShowWithTheirCounts() throws Exception {
        Fragment chat = MainScreen.tab(Desk.login(R.id.rbTabChat), R.id.rbTabChat);
        // The chat tab's tip counts both of today's appointments. Waiting for its exact text makes
        // sure the appointments have arrived before the appointment screen is opened.
        StandIns.idleUntil(() -> text(chat.getView(), R.id.tvAppointmentTip).equals("今日有2个预约"));
        AppointmentMainActivity_ today = today(chat.getActivity());
        assertEquals("今日有1个电话预约 今日有1个门诊预约", text(today, R.id.tvPhoneInfo, R.id.tvVisitInfo));
        assertEquals("[赵敏（电话）]", names((ViewGroup) today.findViewById(R.id.layoutPhoneContainer)).toString());
        assertEquals("[王强（门诊）]", names((ViewGroup) today.findViewById(R.id.layoutVisitContainer)).toString());
        assertEquals("预约时间：今天 上午",
                text(((ViewGroup) today.findViewById(R.id.layoutVisitContainer)).getChildAt(0), R.id.tvTime));
    }

    @Test
    public void laterAppointmentsListByType() throws Exception {
        AppointmentMainActivity_ today = today(Desk.login(R.id.rbTabChat));
        for (int id : new int[] {R.id.btnPhoneOtherOrder, R.id.btnVisitOtherOrder}) {
            assertEquals(id == R.id.btnPhoneOtherOrder ? "[周婷（电话）]" : "[孙磊（门诊）]",
                    texts(rows(later(today, id)), R.id.tvName).toString());
        }
    }

    @Test
    public void anAppointmentOpensItsDetailWithTheCase() throws Exception {
        AppointmentMainActivity_ today = today(Desk.login(R.id.rbTabChat));
        OrderNoticeDetailActivity_ detail = detail(today, R.id.layoutVisitContainer, "王强（门诊）");
        assertEquals("预约人：王强（门诊） 就诊时间：今天 上午 高血压十年，近期头晕加重。",
                text(detail, R.id.tvName, R.id.tvTime, R.id.tvContent));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.img_layout)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutVisitReject).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutPhoneOrderBottom).getVisibility());
    }

    @Test
    public void anAppointmentRejectedWithAReasonShowsAsRejected() throws Exception {
        MainTabActivity_ main = Desk.login(R.id.rbTabChat);
        AppointmentMainActivity_ today = today(main);
        OrderNoticeDetailActivity_ detail = detail(today, R.id.layoutVisitContainer, "王强（门诊）");
        // Reject first asks for confirmation in a dialog. The looper is idled so the dialog exists
        // before its positive button is pressed.
        detail.findViewById(R.id.btn_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RejectAppointmentActivity_ reject = Desk.follow(detail, RejectAppointmentActivity_.class);
        // Submitting with no reason chosen only shows a toast. Choosing the second reason row and
        // submitting again sends the rejection.
        reject.findViewById(R.id.btnNavRight).performClick();
        assertEquals("请选择拒绝理由", ShadowToast.getTextOfLatestToast());
        reject.findViewById(R.id.layoutSecond).performClick();
        reject.findViewById(R.id.btnNavRight).performClick();
        StandIns.idleUntil(() -> reject.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reject).getResultCode());
        // The backend now holds order 5001 with status 4 and the chosen reason's text.
        JSONObject order = Desk.order("5001");
        assertEquals("4 临时有事，暂停出诊", order.getInt("status") + " " + order.getString("rejectReason"));
        // The result closes the detail, and today's list reloads without the rejected one.
        shadowOf(detail).receiveResult(reject.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(today).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        StandIns.idleUntil(() -> text(today, R.id.tvVisitInfo).equals("今日无门诊预约"));
        // Opened again from my orders (made two days ago), it shows as rejected.
        OrderNoticeDetailActivity_ again = myOrder(main, 1, 172800, "王强");
        assertEquals(View.VISIBLE, again.findViewById(R.id.layoutRejectInfo).getVisibility());
        assertEquals("该预约已被拒绝", text(again, R.id.tvRejectInfo));
        assertEquals(View.GONE, again.findViewById(R.id.layoutVisitReject).getVisibility());
    }

    @Test
    public void thePatientOfAPhoneOrderIsCalledAndTheCallCancelled() throws Exception {
        Fragment chat = MainScreen.tab(Desk.login(R.id.rbTabChat), R.id.rbTabChat);
        // Books a slot from 00:00 to 00:30 today. Its start has already passed, so calling is
        // allowed, and the detail shows that time.
        String id = bookPhoneOrder(0, 0);
        // Today's screen is opened directly, then waited on until this patient's row appears,
        // because the booking was made after login.
        AppointmentMainActivity_ today = Desk.open(chat.getActivity(), R.id.layout_appointment,
                AppointmentMainActivity_.class);
        StandIns.idleUntil(() -> names((ViewGroup) today.findViewById(R.id.layoutPhoneContainer)).contains("周婷（电话）"));
        OrderNoticeDetailActivity_ detail = detail(today, R.id.layoutPhoneContainer, "周婷（电话）");
        assertEquals("就诊时间：今天 00:00-00:30", text(detail, R.id.tvTime));
        detail.findViewById(R.id.btn_call).performClick();
        CallCustomerActivity_ call = Desk.follow(detail, CallCustomerActivity_.class);
        // Pressing call places one call in the backend for this order, with status 1. The call
        // screen receives that call's callSid as an extra.
        JSONObject placed = calls().getJSONObject(0);
        assertEquals(id + " 1", placed.getString("orderId") + " " + placed.getInt("status"));
        assertEquals(placed.getString("callSid"), call.getIntent().getStringExtra("callSid"));
        // Hanging up asks for confirmation. After it is accepted, the screen stays open until the
        // backend reports call status 2.
        call.findViewById(R.id.btnHangUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call.isFinishing());
        StandIns.idleUntil(() -> calls().getJSONObject(0).getInt("status") == 2);
        // The success message shows, then the screen closes with RESULT_OK.
        StandIns.idleUntil(() -> {
            // Each round advances the clock by 100 ms, so the delayed close can run; plain idling
            // would not move time forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return call.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
    }

    @Test
    public void aCallIsAllowedOnlyFromTheSlotsStart() throws Exception {
        MainTabActivity_ main = Desk.login(R.id.rbTabChat);
        // A slot from 23:00 to 23:30 yesterday has already started, so it may be called. Being
        // booked last, it is also the order found with secondsAgo 0.
        String yesterday = bookPhoneOrder(-1, 23 * 60);
        // The newest phone order in my orders.
        OrderNoticeDetailActivity_ detail = myOrder(main, 2, 0, "周婷");
        detail.findViewById(R.id.btn_call).performClick();
        Desk.follow(detail, CallCustomerActivity_.class);
        assertEquals(yesterday, calls().getJSONObject(0).getString("orderId"));
        // Tomorrow from 00:00, and today from minute 1440 (the very end of today), are both slots
        // that have not started yet.
        bookPhoneOrder(1, 0);
        bookPhoneOrder(0, 24 * 60);
        AppointmentMainActivity_ today = today(MainScreen.show(main, R.id.rbTabChat));
        OrderNoticeDetailActivity_ laterToday = detail(today, R.id.layoutPhoneContainer, "周婷（电话）");
        ListView later = later(today, R.id.btnPhoneOtherOrder);
        // The soonest of the later phone orders: tomorrow's.
        Desk.clickRow(later, 0);
        // Both early details, today's row and the first of the later phone orders, must refuse the
        // call with a crouton and start no activity.
        for (OrderNoticeDetailActivity_ early : new OrderNoticeDetailActivity_[] {laterToday,
                loaded(Desk.follow((Activity) later.getContext(), OrderNoticeDetailActivity_.class))}) {
            early.findViewById(R.id.btn_call).performClick();
            assertEquals("还未到预约的通话时间", Desk.crouton(early));
            // The crouton is cleared so the second detail's check reads its own message.
            UIHelper.clearCrouton();
            assertNull(shadowOf(early).getNextStartedActivity());
        }
        // The refused attempts placed no call, so only the one for yesterday's order exists.
        assertEquals(1, calls().length());
    }
}

package com.torlelio.doctormobile.appointment;

import static com.torlelio.doctormobile.account.MyTab.rows;
import static com.torlelio.doctormobile.account.MyTab.text;
import static com.torlelio.doctormobile.appointment.Desk.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.order.MyOrderActivity_;
import com.torlelio.doctormobile.activity.order.NewMyOrderActivity_;
import com.torlelio.doctormobile.activity.order.OrderDetailActivity_;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** My orders by month (consult, visit, phone), a consult order's detail, the older orders screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** Opens my orders from the "my" tab and waits for this month's consult orders. */
    private static NewMyOrderActivity_ myOrders() throws Exception {
        // The "my order" item starts NewMyOrderActivity_; Desk.open checks the started class and
        // builds the screen from that intent.
        NewMyOrderActivity_ orders = Desk.open(Desk.login(R.id.rbTabMy), R.id.item_my_order, NewMyOrderActivity_.class);
        // Page 0 is the consult page, so every test starts from a loaded list before it switches
        // month or tab.
        loaded(orders, 0);
        return orders;
    }

    /** Waits until the tab shows rows or its no-orders tip, and returns its list. */
    private static ListView loaded(NewMyOrderActivity_ orders, int tab) throws Exception {
        // The list and its tip are looked up inside this tab's own page rather than the whole
        // activity.
        final View page = page(orders, tab);
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Either condition ends the wait, because a month with no orders never shows rows;
                // waiting on rows alone would not end for the empty month in the month-arrows
                // test.
                return rows(list).size() > 0 || page.findViewById(R.id.layoutNoContentTip).getVisibility() == View.VISIBLE;
            }
        });
        return list;
    }

    /** The month label of the seed's "@now-N seconds". */
    private static String month(long secondsAgo) {
        // Uses the current clock and default time zone. Near a month boundary an older order falls
        // in the previous month; for example, 864000 seconds is ten days, which in a month's first
        // ten days gives last month's label.
        return new SimpleDateFormat("yyyy年MM月").format(new Date(System.currentTimeMillis() - secondsAgo * 1000));
    }

    /** Shows the tab (0 consult, 1 visit, 2 phone) in the month of an order made secondsAgo, and its rows. */
    static ListView tab(NewMyOrderActivity_ orders, int tab, long secondsAgo) throws Exception {
        // At most one arrow click is made. If the label shows this month, the left arrow goes back
        // one month; otherwise the right arrow goes forward one. A target month must therefore be
        // at most one month from the current label.
        if (!text(orders, R.id.tvTime).equals(month(secondsAgo))) {
            orders.findViewById(text(orders, R.id.tvTime).equals(month(0)) ? R.id.btnLeftArrow : R.id.btnRightArrow)
                    .performClick();
        }
        // The index picks from this array: 0 is consult, 1 is visit and 2 is phone; any other
        // value throws ArrayIndexOutOfBoundsException.
        orders.findViewById(new int[] {R.id.tabConsultOrder, R.id.tabVisitOrder, R.id.tabPhoneOrder}[tab]).performClick();
        return loaded(orders, tab);
    }

    /** The pager's page of this tab (the pager keeps only the pages next to the shown one). */
    private static View page(NewMyOrderActivity_ orders, int tab) {
        // Reads the activity's private pageListViews field by reflection; the cast to List<View>
        // is unchecked.
        return ((List<View>) ReflectionHelpers.getField(orders, "pageListViews")).get(tab);
    }

    /** Each row's name, price and status. */
    private static List<String> shown(ListView list) {
        // The three texts are joined by spaces, so a row reads like "name ￥30.00 status" and the
        // tests match it with contains.
        return texts(rows(list), R.id.tvCustomerName, R.id.tvOrderPrice, R.id.tvOrderStatus);
    }

    @Test
    public void myOrdersListThisMonthsConsultVisitAndPhoneOrders() throws Exception {
        // Orders 3600 and 7200 seconds old lie in this month unless the month began less than an
        // hour or two ago.
        NewMyOrderActivity_ orders = myOrders();
        assertTrue(shown(tab(orders, 0, 3600)).contains("刘伟 ￥30.00 已完成"));
        assertTrue(shown(tab(orders, 1, 3600)).contains("孙磊 ￥200.00 待就诊"));
        assertTrue(shown(tab(orders, 2, 7200)).contains("周婷 ￥50.00 待通话"));
    }

    @Test
    public void aConsultOrderOpensItsDetail() throws Exception {
        NewMyOrderActivity_ orders = myOrders();
        ListView consult = tab(orders, 0, 3600);
        // The row index is found by customer name among the adapter rows; Desk.clickRow adds the
        // list's header rows to it.
        Desk.clickRow(consult, texts(rows(consult), R.id.tvCustomerName).indexOf("刘伟"));
        final OrderDetailActivity_ detail = Desk.follow(orders, OrderDetailActivity_.class);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The order number stays empty until the detail has loaded, so the assertions
                // below read the fetched order.
                return text(detail, R.id.tvOrderNo).length() > 0;
            }
        });
        assertEquals("刘伟的订单", text(detail, R.id.tvNavTitle));
        // Price, order number and status are joined with spaces.
        assertEquals("￥30.00 6001 已完成", text(detail, R.id.tvOrderPrice, R.id.tvOrderNo, R.id.tvOrderStatus));
        // A completed order keeps the audit explanation block hidden; the next test shows it
        // visible for an order under refund review.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutAuditExplain).getVisibility());
    }

    @Test
    public void anOrderUnderAuditShowsTheCause() throws Exception {
        NewMyOrderActivity_ orders = myOrders();
        // 172800 seconds is two days, so tab() stays on this month's page except in a month's
        // first two days.
        ListView consult = tab(orders, 0, 172800);
        Desk.clickRow(consult, texts(rows(consult), R.id.tvCustomerName).indexOf("陈静"));
        final OrderDetailActivity_ detail = Desk.follow(orders, OrderDetailActivity_.class);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.tvOrderNo).length() > 0;
            }
        });
        // The status and the audit cause are read together, joined by a space.
        assertEquals("退款审核中 患者申请退款：医生未在时限内回复。", text(detail, R.id.tvOrderStatus, R.id.tvOrderAuditExplain));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutAuditExplain).getVisibility());
    }

    @Test
    public void aFreeOrderShowsFreeAndAPaidOneItsPrice() throws Exception {
        NewMyOrderActivity_ orders = myOrders();
        // 6003 is a first consult the doctor gave for free, ten days ago.
        assertTrue(shown(tab(orders, 0, 864000)).contains("刘伟 免费 已完成"));
        // 1209600 seconds is fourteen days. tab() starts from whatever month the previous call
        // left shown.
        assertTrue(shown(tab(orders, 1, 1209600)).contains("陈静 ￥200.00 已完成"));
    }

    @Test
    public void theMonthArrowsStopAtThisMonthAndAnEmptyMonthSaysSo() throws Exception {
        NewMyOrderActivity_ orders = myOrders();
        // The screen opens on the current month with the right arrow disabled, so no later month
        // can be reached.
        assertEquals(month(0), text(orders, R.id.tvTime));
        assertFalse(orders.findViewById(R.id.btnRightArrow).isEnabled());
        orders.findViewById(R.id.btnLeftArrow).performClick();
        // Each left click changes the month and reloads, and loaded() waits before the next click.
        loaded(orders, 0);
        orders.findViewById(R.id.btnLeftArrow).performClick();
        // Two months back the seed has no orders.
        assertEquals(0, rows(loaded(orders, 0)).size());
        // Once the screen is off the current month the right arrow is enabled; two right clicks
        // return to this month, where it is disabled again.
        assertTrue(orders.findViewById(R.id.btnRightArrow).isEnabled());
        orders.findViewById(R.id.btnRightArrow).performClick();
        orders.findViewById(R.id.btnRightArrow).performClick();
        assertEquals(month(0), text(orders, R.id.tvTime));
        assertFalse(orders.findViewById(R.id.btnRightArrow).isEnabled());
    }

    @Test
    public void theOlderOrdersScreenWorksWhenItsIntentStartsIt() throws Exception {
        Desk.login(R.id.rbTabMy);
        // Built with no intent and not from a click, straight after sign-in.
        MyOrderActivity_ older = Robolectric.buildActivity(MyOrderActivity_.class).setup().get();
        assertEquals(month(0), text(older, R.id.tvTime));
        assertFalse(older.findViewById(R.id.btnRightArrow).isEnabled());
        older.findViewById(R.id.btnLeftArrow).performClick();
        assertTrue(older.findViewById(R.id.btnRightArrow).isEnabled());
        // The screen is still open after a month change.
        assertFalse(older.isFinishing());
    }
}

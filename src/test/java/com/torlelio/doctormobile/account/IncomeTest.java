/*
 * Checks the income screens reached from the "my" tab: the balance, the unsettled list grouped
 * under month headers, the settled months and one month's detail, the zero-balance state, and
 * paging. account() signs in, opens the balance screen and waits for the settled amount; each test
 * then follows a click to the next screen with MyTab.open. listed() waits for a minimum number of
 * adapter rows and renders each row as text. The seed dates entries relative to now, so the
 * expected headers are computed with month(). Whether two offsets share a calendar month decides
 * how many headers appear.
 */
package com.torlelio.doctormobile.account;

import static com.torlelio.doctormobile.account.MyTab.rows;
import static com.torlelio.doctormobile.account.MyTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.account.ClosedAccountDetailActivity_;
import com.torlelio.doctormobile.activity.account.ClosedAccountListActivity_;
import com.torlelio.doctormobile.activity.account.MyAccountActivity_;
import com.torlelio.doctormobile.activity.account.OpenAccountListActivity_;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The balance, the unsettled entries, the settled months and a month's detail. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    /**
     * 24 × 60 × 60 × 1000 milliseconds. Daylight-saving shifts are ignored, which only matters
     * right at a month boundary.
     */
    private static final long DAY = 86400000L;

    private static MyAccountActivity_ account(String mobile) throws Exception {
        final MyAccountActivity_ account = MyTab.open(MyTab.login(mobile, "123456"), R.id.item_money,
                MyAccountActivity_.class);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The text stays empty until the balance request has answered.
                return text(account, R.id.tvClosedAccount).length() > 0;
            }
        });
        return account;
    }

    private static List<String> listed(final ListView list, final int count) throws Exception {
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // ">=" lets a longer list pass too; callers that care about the exact size check
                // it themselves.
                return rows(list).size() >= count;
            }
        });
        List<String> shown = new ArrayList<String>();
        for (View row : rows(list)) {
            // Header rows have no tvName, so they render as "month sum", for example "yyyy.MM
            // ￥230.00". Entry rows render as "name price".
            shown.add(row.findViewById(R.id.tvName) == null ? text(row, R.id.tvDateline, R.id.tvIncome)
                    : text(row, R.id.tvName, R.id.tvPrice));
        }
        return shown;
    }

    /** The month (yyyy.MM) of the seed's "@now-N days". */
    private static String month(long daysAgo) {
        // Uses the JVM's default time zone. For example, daysAgo 10 formats the date ten days
        // before now.
        return new SimpleDateFormat("yyyy.MM").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    @Test
    public void balanceShowsTheSeededIncome() throws Exception {
        MyAccountActivity_ account = account("13800000001");
        // The unsettled amount 230.00 is 30 + 200. The settled amount 280.00 is 30 + 200 + 50.
        assertEquals("230.00 280.00", text(account, R.id.tvOpenAccount, R.id.tvClosedAccount));
    }

    @Test
    public void unsettledEntriesShowUnderMonthHeadersWithTheMonthsSum() throws Exception {
        OpenAccountListActivity_ open = MyTab.open(account("13800000001"), R.id.topayment, OpenAccountListActivity_.class);
        // 刘伟 paid 30 an hour ago, 陈静 200 ten days ago: one header, or one per month.
        String now = month(0);
        String before = month(10);
        // On the 5th of a month, ten days ago falls in the previous month. That gives four rows,
        // with headers ￥30.00 and ￥200.00. Otherwise one header sums both entries to ￥230.00.
        List<String> expected = now.equals(before)
                ? Arrays.asList(now + " ￥230.00", "刘伟 ￥30.00", "陈静 ￥200.00")
                : Arrays.asList(now + " ￥30.00", "刘伟 ￥30.00", before + " ￥200.00", "陈静 ￥200.00");
        assertEquals(expected, listed((ListView) open.findViewById(R.id.list_view), 3));
    }

    @Test
    public void settledMonthOpensItsDetail() throws Exception {
        ClosedAccountListActivity_ closed = MyTab.open(account("13800000001"), R.id.submission,
                ClosedAccountListActivity_.class);
        ListView list = (ListView) closed.findViewById(R.id.list_view);
        // Settled 30 days ago: 王强 30 and 赵敏 200; 60 days ago: 周婷 50 (rarely the same month).
        boolean oneMonth = month(30).equals(month(60));
        // One month sums 30 + 200 + 50 = 280. Two months give 230 and 50, newest first.
        List<String> months = oneMonth ? Arrays.asList(month(30) + " ￥280.00")
                : Arrays.asList(month(30) + " ￥230.00", month(60) + " ￥50.00");
        assertEquals(months, listed(list, months.size()));

        View first = null;
        // Picks the first child row that has tvIncome, which is the first header. Given the
        // asserted order, that header is month(30).
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvIncome) != null && first == null) {
                first = list.getChildAt(i);
            }
        }
        // getPositionForView gives the adapter position, so the list's item-click listener sees
        // the same position a real tap would.
        list.performItemClick(first, list.getPositionForView(first), 0);
        Intent next = shadowOf(closed).getNextStartedActivity();
        // The detail screen is built from the captured intent, so it gets exactly what the click
        // put there.
        ClosedAccountDetailActivity_ detail = Robolectric.buildActivity(ClosedAccountDetailActivity_.class, next)
                .setup().get();
        // A header plus its entries: four rows when all three entries share one month, three rows
        // otherwise.
        List<String> shown = listed((ListView) detail.findViewById(R.id.listView), oneMonth ? 4 : 3);
        assertEquals(months.get(0), shown.get(0));
        List<String> entries = new ArrayList<String>(shown.subList(1, shown.size()));
        // Sorting in String natural order removes any dependence on entry order within the month.
        // The expected lists are written in that same order.
        Collections.sort(entries);
        assertEquals(oneMonth ? Arrays.asList("周婷 ￥50.00", "王强 ￥30.00", "赵敏 ￥200.00")
                : Arrays.asList("王强 ￥30.00", "赵敏 ￥200.00"), entries);
    }

    @Test
    public void zeroBalanceHidesTheArrowsAndIgnoresTaps() throws Exception {
        // This seeded account has no income.
        MyAccountActivity_ account = account("13800000003");
        assertEquals("0.00 0.00", text(account, R.id.tvOpenAccount, R.id.tvClosedAccount));
        // Both indicator arrows are gone when the balances are zero.
        assertEquals(View.GONE, account.findViewById(R.id.ivOpenIndicator).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.ivClosedIndicator).getVisibility());
        account.findViewById(R.id.topayment).performClick();
        account.findViewById(R.id.submission).performClick();
        // Neither tap started a screen.
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void settledMonthsComeTenAPageAndStopUnderAFullPage() throws Exception {
        // This seeded account has more than one page of settled months.
        ClosedAccountListActivity_ closed = MyTab.open(account("13800000004"), R.id.submission,
                ClosedAccountListActivity_.class);
        ListView list = (ListView) closed.findViewById(R.id.list_view);
        // The first page holds exactly ten months.
        assertEquals(10, listed(list, 10).size());
        View more = list.findViewById(R.id.refreshableFooterContent);
        // The footer is visible while another page may follow.
        assertEquals(View.VISIBLE, more.getVisibility());

        // Clicking the footer loads the next page.
        more.performClick();
        List<String> all = listed(list, 11);
        assertEquals(11, all.size());
        // The eleventh row (index 10) is the month 31 × 11 = 341 days before now, with ￥210.00.
        assertEquals(month(31 * 11) + " ￥210.00", all.get(10));
        // The second page brought one month, fewer than ten, so the footer is hidden and no more
        // pages are offered.
        assertEquals(View.GONE, more.getVisibility());
    }
}

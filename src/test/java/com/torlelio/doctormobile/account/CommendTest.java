/*
 * Drives the referral screen, opened from the "my" tab, for two seeded accounts. It checks the
 * reward total, the count and names on each of the two pager tabs, and the share chooser.
 * commend() signs in, opens the screen through MyTab.open and waits until the total shows its
 * currency sign and the first tab has finished loading. showUnverified() clicks the second header
 * and does the same wait for page 1. A page counts as loaded once its list has rows or its empty
 * view is visible, so a filled result and an empty result both end the wait.
 */
package com.torlelio.doctormobile.account;

import static com.torlelio.doctormobile.account.MyTab.rows;
import static com.torlelio.doctormobile.account.MyTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.settings.CommendActivity_;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Referral total, the verified and unverified lists, and the invite. */
@RunWith(RobolectricTestRunner.class)
public class CommendTest {

    /** The referral screen with its total and the first tab loaded. */
    private static CommendActivity_ commend(String mobile) throws Exception {
        // The password is the seeded one that the other tests also sign these accounts in with.
        final CommendActivity_ commend = MyTab.open(MyTab.login(mobile, "123456"), R.id.item_commend,
                CommendActivity_.class);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both parts are needed. The total can arrive before the first list is drawn, and
                // an empty list on its own cannot tell "still loading" from "nothing to show".
                return text(commend, R.id.tvAccount).startsWith("¥") && !adapterLoading(commend, 0);
            }
        });
        return commend;
    }

    private static View page(CommendActivity_ commend, int index) {
        // The tests use index 0 for the tab shown first and index 1 for the tab that
        // showUnverified opens.
        return ((ViewPager) commend.findViewById(R.id.viewPager)).getChildAt(index);
    }

    private static boolean adapterLoading(CommendActivity_ commend, int index) {
        // True only while the adapter has no rows and the empty view is not yet visible. A page
        // with results and a page with none both make it false.
        return rows((ListView) page(commend, index).findViewById(R.id.list_view)).isEmpty()
                && page(commend, index).findViewById(R.id.empty_view).getVisibility() != View.VISIBLE;
    }

    /** Opens the second tab and waits for its list. */
    private static void showUnverified(final CommendActivity_ commend) throws Exception {
        // Clicking this header switches to page 1, and the wait that follows covers only that
        // page.
        commend.findViewById(R.id.layout_unactivated).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !adapterLoading(commend, 1);
            }
        });
    }

    private static String names(CommendActivity_ commend, int index) {
        StringBuilder b = new StringBuilder();
        // Names are appended with no separator. With one row the result is that name alone; with
        // several rows the names would run together.
        for (View row : rows((ListView) page(commend, index).findViewById(R.id.list_view))) {
            b.append(text(row, R.id.tvName));
        }
        return b.toString();
    }

    @Test
    public void referralShowsTotalBothListsAndInvites() throws Exception {
        // This seeded account has one certified referral and one uncertified referral.
        CommendActivity_ commend = commend("13800000001");
        // 王芳 (certified) earned the reward; 李华 is not certified yet.
        assertEquals("¥50 已激活(1)", text(commend, R.id.tvAccount, R.id.tvActivated));
        assertEquals("王芳", names(commend, 0));
        showUnverified(commend);
        // The count sits in parentheses after the label, here 1.
        assertEquals("未激活(1)", text(commend, R.id.tvUnactivated));
        assertEquals("李华", names(commend, 1));

        // The invite button starts a system chooser. The actual send intent is wrapped inside it
        // under EXTRA_INTENT.
        commend.findViewById(R.id.btn_commend).performClick();
        Intent chooser = shadowOf(commend).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the ending is checked, so the host in front of the share path may vary. The name
        // parameter carries the account's invite code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share?name=YH100001"));
    }

    @Test
    public void noReferralsShowTheEmptyTipAndNoCount() throws Exception {
        // This seeded account has no referrals at all.
        CommendActivity_ commend = commend("13800000003");
        // With no referrals the total reads ¥0 and the count in parentheses is left out.
        assertEquals("¥0 已激活", text(commend, R.id.tvAccount, R.id.tvActivated));
        // Page 0 shows its empty tip in loading_tip.
        assertEquals("暂无推荐记录", text(page(commend, 0), R.id.loading_tip));
        showUnverified(commend);
        assertEquals("未激活", text(commend, R.id.tvUnactivated));
        // Page 1 shows its empty view instead of rows.
        assertEquals(View.VISIBLE, page(commend, 1).findViewById(R.id.empty_view).getVisibility());
    }
}

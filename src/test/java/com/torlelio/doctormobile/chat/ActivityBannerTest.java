/*
 * Signs in as a certified doctor through ChatTab and waits for the activity pager on the chat tab.
 * It checks that the pager turns to its second page on its own, clicks that page to open the
 * in-app browser, then presses share and inspects the intent the share starts.
 */
package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.WebBrowserActivity_;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A certified doctor's chat tab pages through the activities; one opens in the browser and is shared. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBannerTest {

    @Test
    public void bannerPagesOpenInTheBrowserAndShareWithTheirImage() throws Exception {
        ChatTab tab = ChatTab.login("13800000001", "123456");
        final View tabView = tab.fragment().getView();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The ad layout becoming visible is what the test waits for; for this doctor the
                // certification banner stays hidden.
                return tabView.findViewById(R.id.layoutAd).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, tabView.findViewById(R.id.layoutCert).getVisibility());
        ViewPager pager = (ViewPager) tabView.findViewById(R.id.adViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Advancing main-looper time by five seconds is enough for the pager to move from the
        // first page to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());

        // The page view is found by an id equal to its index, so id 1 is the second page.
        pager.findViewById(1).performClick();
        WebBrowserActivity_ web = ChatTab.follow(tab.main, WebBrowserActivity_.class);
        assertEquals("高血压诊疗指南线上讲座", ((TextView) web.findViewById(R.id.tvNavTitle)).getText().toString());
        assertEquals("http://127.0.0.1:18080/media/act_2.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        web.findViewById(R.id.btnNavRight).performClick();
        // The share starts a chooser whose EXTRA_INTENT carries the actual send intent checked
        // below.
        Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://127.0.0.1:18080/media/act_2.html"));
        // The shared stream is the page's .png picture, next to the page's own address.
        assertEquals(Uri.parse("http://127.0.0.1:18080/media/act_2.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // the shared picture is served
        StandIns.http("GET", "/media/act_2.png");
    }
}

/*
 * Signs in as an uncertified doctor and puts two pictures in the device media. It checks that the
 * certification banner replaces the ad pager, and that submitting without pictures shows a toast
 * and stores nothing. It then picks both pictures through the photo selector and submits, checking
 * that the backend's status changed and that both uploaded images are served.
 */
package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torlelio.doctormobile.DeviceMedia;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.AttestationActivity_;
import com.torlelio.plugin.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The certification banner follows the server's status; certificate images are submitted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {

    /**
     * Reads the stub's state afresh on each call, so it reflects submits made earlier in the test.
     * optString makes entries without an id compare unequal instead of throwing, and an unknown id
     * fails with an AssertionError.
     */
    private static JSONObject doctor(String id) throws Exception {
        JSONArray doctors = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (id.equals(doctors.getJSONObject(i).optString("id"))) {
                return doctors.getJSONObject(i);
            }
        }
        throw new AssertionError("no doctor " + id);
    }

    @Test
    public void uncertifiedDoctorSubmitsCertificateImages() throws Exception {
        ChatTab tab = ChatTab.login("13800000003", "123456");
        DeviceMedia.install();
        DeviceMedia.addPicture(new File("stubs/server/media/act_2.png"));
        DeviceMedia.addPicture(new File("stubs/server/media/act_1.png"));
        View banner = tab.fragment().getView().findViewById(R.id.layoutCert);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, tab.fragment().getView().findViewById(R.id.layoutAd).getVisibility());

        banner.performClick();
        final AttestationActivity_ attest = ChatTab.follow(tab.main, AttestationActivity_.class);
        attest.findViewById(R.id.btnSubmit).performClick();
        assertEquals("没有选择图片", ShadowToast.getTextOfLatestToast());
        // Submitting with no picture only shows the toast; the backend's certImages list stays
        // empty.
        assertEquals(0, doctor("100003").getJSONArray("certImages").length());

        // add image, "from gallery", tick two pictures in the app's photo selector
        attest.findViewById(R.id.imgAddImage).performClick();
        // Idling 300 ms lets the action sheet open before its first child, "from gallery", is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((ViewGroup) attest.findViewById(R.id.actionSheetPanel)).getChildAt(0).performClick();
        // The selector is started for a result. Its intent builds the selector directly, and its
        // result code and intent are handed back to the attestation screen with receiveResult.
        Intent pick = shadowOf(attest).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) selector.findViewById(R.id.gvPhotos);
        // Clicking the first two grid cells ticks both pictures.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        selector.findViewById(R.id.btnPhotoDone).performClick();
        shadowOf(attest).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        attest.findViewById(R.id.btnSubmit).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the looper by 100 ms so the success tip's delay can run out
                // and the screen finishes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the success tip shows a moment
                return attest.isFinishing();
            }
        });
        // After the submit the backend's certStatus is 1.
        assertEquals(1, doctor("100003").getInt("certStatus"));

        JSONArray images = doctor("100003").getJSONArray("certImages");
        assertEquals(2, images.length());
        for (int i = 0; i < images.length(); i++) {
            // Each stored image name must be served as a .jpg with a non-empty body, which shows
            // the upload was stored.
            assertFalse(StandIns.http("GET", "/media/" + images.getString(i) + ".jpg").isEmpty());
        }
    }
}

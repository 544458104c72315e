package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.AttestationActivity_;
import com.torlelio.plugin.photoselector.model.PhotoModel;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C15: the certification banner follows the server's status; certificate images are submitted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {

    /** Picks seed pictures in the gallery, as the photo picker returns them. */
    private static void pick(AttestationActivity_ attest, String... pictures) {
        attest.onOtherButtonClick(null, 0);
        Intent picker = shadowOf(attest).getNextStartedActivityForResult().intent;
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (String p : pictures) {
            photos.add(new PhotoModel(new File("stubs/server/media/" + p).getAbsolutePath()));
        }
        shadowOf(attest).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
    }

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
        View banner = tab.fragment().getView().findViewById(R.id.layoutCert);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, tab.fragment().getView().findViewById(R.id.layoutAd).getVisibility());

        banner.performClick();
        final AttestationActivity_ attest = ChatTab.follow(tab.main, AttestationActivity_.class);
        pick(attest, "act_1.png", "act_2.png");
        attest.findViewById(R.id.btnSubmit).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return doctor("100003").getInt("certStatus") == 1;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(attest.isFinishing());

        JSONArray images = doctor("100003").getJSONArray("certImages");
        assertEquals(2, images.length());
        for (int i = 0; i < images.length(); i++) {
            assertFalse(StandIns.http("GET", "/media/" + images.getString(i) + ".jpg").isEmpty());
        }
    }

    @Test
    public void nothingIsSentWithoutImagesAndARefusalKeepsTheScreen() throws Exception {
        ChatTab.login("13800000001", "123456");
        AttestationActivity_ attest = Robolectric.buildActivity(AttestationActivity_.class).setup().get();
        attest.findViewById(R.id.btnSubmit).performClick();
        assertEquals("没有选择图片", ShadowToast.getTextOfLatestToast());

        // the server refuses a certified doctor's new request
        pick(attest, "act_1.png");
        attest.findViewById(R.id.btnSubmit).performClick();
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ArrayList<View> failure = new ArrayList<View>();
                Dialog hud = ShadowDialog.getLatestDialog();
                hud.getWindow().getDecorView().findViewsWithText(failure, "\u2715", View.FIND_VIEWS_WITH_TEXT);
                return hud.isShowing() && !failure.isEmpty();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(attest.isFinishing());
        assertEquals(3, doctor("100001").getInt("certStatus"));
        assertEquals(0, doctor("100001").getJSONArray("certImages").length());
    }
}

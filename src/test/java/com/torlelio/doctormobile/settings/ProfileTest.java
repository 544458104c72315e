/*
 * Tests the signed-in doctor's own profile: each test signs in through SignedIn.as, opens the
 * profile from the "my" tab, drives one edit through the screen it starts and checks the screen
 * and the backend's doctor record. Calling profile() again after an edit reads the value back from
 * the server rather than from the open screen. Signing in with the mobile ending 01 gives doctor
 * 100001 (张明), whose name, hospital, department and title rows start nothing; the one ending 03
 * gives 100003 (李华), whose rows can be edited. Results of list and crop screens are handed back by
 * SignedIn.result, while text edits update the profile on finishing.
 */
package com.torlelio.doctormobile.settings;

import static com.torlelio.doctormobile.settings.SignedIn.finished;
import static com.torlelio.doctormobile.settings.SignedIn.next;
import static com.torlelio.doctormobile.settings.SignedIn.result;
import static com.torlelio.doctormobile.settings.SignedIn.shows;
import static com.torlelio.doctormobile.settings.SignedIn.text;
import static com.torlelio.doctormobile.settings.SignedIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.soundcloud.android.crop.CropImageActivity;
import com.torlelio.doctormobile.DeviceMedia;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.activity.settings.UserInfoActivity_;
import com.torlelio.doctormobile.model.BaseData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The own profile and each of its edits, read back from the backend after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set by each test's sign-in; profile() needs it, so a test must sign in before opening the
     * profile.
     */
    private MainTabActivity_ main;

    /** The profile, from the "my" tab's own row. */
    private UserInfoActivity_ profile() {
        return SignedIn.mine(main, R.id.item_history_settings);
    }

    /**
     * Ids are compared as strings through getString, and an unknown id gives null rather than a
     * failure.
     */
    private static JSONObject doctor(String id) throws Exception {
        JSONArray all = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).getString("id"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        MainScreen.closeAll();
    }

    @Test
    public void h1ProfileShowsTheServersValues() throws Exception {
        main = SignedIn.as("13800000001", "123456");
        UserInfoActivity_ p = profile();
        // shows waits for the name to load; the other fields are read right after without their
        // own wait.
        shows(p, R.id.tvName, "张明");
        assertEquals("福州市第一人民医院", text(p, R.id.tvHospital));
        assertEquals("心血管内科", text(p, R.id.tvDept));
        assertEquals("主任医师", text(p, R.id.tvTitle));
        assertEquals("高血压、冠心病的诊治与长期管理", text(p, R.id.tvSpeciality));
        assertEquals("周一上午下午、周三上午、周五下午", text(p, R.id.tvOutPatientTime));
    }

    @Test
    public void certifiedDoctorCannotEditNameHospitalDeptOrTitle() throws Exception {
        main = SignedIn.as("13800000001", "123456");
        UserInfoActivity_ p = profile();
        shows(p, R.id.tvName, "张明");
        // All four rows are tapped before checking, so any one of them starting a screen would
        // fail the null check.
        for (int id : new int[] {R.id.rl_name, R.id.rl_hospital, R.id.rl_dept, R.id.rl_title}) {
            p.findViewById(id).performClick();
        }
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals(View.GONE, p.findViewById(R.id.ivNameIndicator).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.ivTitleIndicator).getVisibility());
    }

    @Test
    public void h2NewAvatarIsPickedCroppedUploadedAndShown() throws Exception {
        main = SignedIn.as("13800000001", "123456");
        final UserInfoActivity_ p = profile();
        shows(p, R.id.tvName, "张明");
        p.findViewById(R.id.rl_avatar).performClick();
        // The avatar tap shows a chooser; its "从相册选择" entry is found by text once it appears.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SignedIn.withText(p.getWindow().getDecorView(), "从相册选择") != null;
            }
        });
        SignedIn.withText(p.getWindow().getDecorView(), "从相册选择").performClick();

        // the gallery (another app) hands back the picked photo
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 320 by 240 magenta PNG written to the cache stands for the photo the user picks.
        File photo = new File(p.getCacheDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        FileOutputStream out = new FileOutputStream(photo);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        DeviceMedia.install();
        DeviceMedia.addPicture(photo); // handed back as a gallery's content:// address
        // The result carries a MediaStore content URI ending in "1", which DeviceMedia resolves to
        // that file.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

        // android-crop's own screen: Done is taken once its background job has laid the frame
        final CropImageActivity crop = next(p);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Done is tapped on each poll until the screen finishes, because a tap before the
                // frame is laid does nothing.
                crop.findViewById(R.id.btn_done).performClick();
                return crop.isFinishing();
            }
        });
        // Hands the crop's result to the profile, which then uploads the image.
        result(p, crop);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The upload is seen when headImg no longer ends with the seeded doc_100001.png.
                return !doctor("100001").getString("headImg").endsWith("doc_100001.png");
            }
        });
        final String url = doctor("100001").getString("headImg");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The cached user picks up the same URL; the last check fetches it from the
                // backend and expects a non-empty body.
                return url.equals(SignedIn.user().getAvatar());
            }
        });
        assertTrue(StandIns.http("GET", url.substring(StandIns.BACKEND.length())).length() > 0);
    }

    @Test
    public void h3RealNameIsSavedAndShown() throws Exception {
        main = SignedIn.as("13800000003", "123456");
        UserInfoActivity_ p = profile();
        shows(p, R.id.tvName, "李华");
        p.findViewById(R.id.rl_name).performClick();
        Activity edit = next(p);
        assertEquals("李华", text(edit, R.id.etName));
        type(edit, R.id.etName, "李华新");
        edit.findViewById(R.id.btnNavRight).performClick();
        finished(edit);
        assertEquals("李华新", text(p, R.id.tvName));
        shows(profile(), R.id.tvName, "李华新");
    }

    private static void pick(final Activity list, final String name) throws Exception {
        final ListView lv = (ListView) list.findViewById(R.id.listView);
        // A one-element array lets the polling callback report the row it found; the last row
        // whose name matches wins.
        final int[] at = {-1};
        // Polls because the list's items load after the screen opens or after a previous pick.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < lv.getCount(); i++) {
                    if (lv.getItemAtPosition(i) instanceof BaseData
                            && name.equals(((BaseData) lv.getItemAtPosition(i)).getName())) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        lv.performItemClick(null, at[0], 0);
    }

    @Test
    public void h4HospitalDepartmentAndTitleArePickedFromTheLists() throws Exception {
        main = SignedIn.as("13800000003", "123456");
        UserInfoActivity_ p = profile();
        shows(p, R.id.tvName, "李华");
        p.findViewById(R.id.rl_hospital).performClick();
        Activity list = next(p);
        // The province and the hospital are picked on the same list screen, one after the other,
        // before it finishes.
        pick(list, "北京市");
        pick(list, "北京市东城医院");
        finished(list);
        result(p, list);
        shows(p, R.id.tvHospital, "北京市东城医院");

        p.findViewById(R.id.rl_dept).performClick();
        list = next(p);
        pick(list, "儿科");
        finished(list);
        result(p, list);
        shows(p, R.id.tvDept, "儿科");

        p.findViewById(R.id.rl_title).performClick();
        list = next(p);
        pick(list, "副主任医师");
        finished(list);
        result(p, list);
        shows(p, R.id.tvTitle, "副主任医师");

        UserInfoActivity_ again = profile();
        shows(again, R.id.tvHospital, "北京市东城医院");
        assertEquals("儿科", text(again, R.id.tvDept));
        assertEquals("副主任医师", text(again, R.id.tvTitle));
        // The picked hospital is stored on the doctor's record as hospitalId 1004.
        assertEquals(1004, doctor("100003").getInt("hospitalId"));
    }

    @Test
    public void h5SpecialityIsSavedTrimmed() throws Exception {
        main = SignedIn.as("13800000003", "123456");
        UserInfoActivity_ p = profile();
        shows(p, R.id.tvName, "李华");
        p.findViewById(R.id.rl_speciality).performClick();
        Activity edit = next(p);
        type(edit, R.id.etSpeciality, "  糖尿病、甲状腺疾病  ");
        // 287 is read while the text still holds its four spaces; the saved and shown value has
        // them trimmed.
        assertEquals("287", text(edit, R.id.tvCount));
        edit.findViewById(R.id.btnNavRight).performClick();
        finished(edit);
        assertEquals("糖尿病、甲状腺疾病", text(p, R.id.tvSpeciality));
        shows(profile(), R.id.tvSpeciality, "糖尿病、甲状腺疾病");
    }

    @Test
    public void blankSpecialityIsRefusedOnTheScreen() throws Exception {
        main = SignedIn.as("13800000003", "123456");
        UserInfoActivity_ p = profile();
        shows(p, R.id.tvName, "李华");
        p.findViewById(R.id.rl_speciality).performClick();
        Activity edit = next(p);
        type(edit, R.id.etSpeciality, "   ");
        edit.findViewById(R.id.btnNavRight).performClick();
        assertEquals(edit.getString(R.string.tip_info_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The record's speciality stays empty, so the blank text never reached the backend.
        assertEquals("", doctor("100003").getString("speciality"));
    }

    @Test
    public void h6TimetableIsSavedInWeekOrderAndShownByDay() throws Exception {
        main = SignedIn.as("13800000001", "123456");
        final UserInfoActivity_ p = profile();
        shows(p, R.id.tvOutPatientTime, "周一上午下午、周三上午、周五下午");
        p.findViewById(R.id.rl_outpatient_time).performClick();
        // A one-element array lets the callback below hand the grid screen back to the test.
        final Activity[] grid = new Activity[1];
        // the grid loads the profile again and ticks what it holds: tick after that
        SignedIn.loaded(new Runnable() {
            public void run() {
                grid[0] = next(p);
            }
        });
        View cells = grid[0].findViewById(R.id.layoutContainer);
        // In this grid day 1 is Monday: from 11,12,31,52 the taps clear "31" and add "73", "13"
        // and "72".
        for (String tag : new String[] {"31", "73", "13", "72"}) {
            cells.findViewWithTag(tag).performClick();
        }
        grid[0].findViewById(R.id.btnNavRight).performClick();
        finished(grid[0]);
        // Saved sorted in week order, not in tap order 31, 73, 13, 72.
        assertEquals("11,12,13,52,72,73", doctor("100001").getString("consultHour"));
        assertEquals("周一全天、周五下午、周日下午晚上", text(p, R.id.tvOutPatientTime));
        shows(profile(), R.id.tvOutPatientTime, "周一全天、周五下午、周日下午晚上");
    }
}

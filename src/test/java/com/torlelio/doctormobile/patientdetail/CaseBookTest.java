/*
 * Tests a patient's case book against the backend's casebooks array, reaching it through the
 * Doctor helper from the patient's detail screen. Before each test, the helper signs in and nine
 * copies of one picture are registered as device gallery media. openCaseBook waits until the list
 * holds the expected number of records. pickPictures goes through the add-image sheet and the
 * photo picker, and save waits for the edit screen to finish and hands its result back. The tests
 * cover listing, creating, editing, deleting and previewing records, plus the rules on text and on
 * images.
 */
package com.torlelio.doctormobile.patientdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.DeviceMedia;
import com.torlelio.doctormobile.ImageDecoderShadow;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.model.Casebook;
import com.torlelio.plugin.photoselector.model.PhotoModel;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A patient's case book, opened from the patient's detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageDecoderShadow.class)
public class CaseBookTest {

    /**
     * The same picture is copied to nine cache files, one more than the eight-image limit tested
     * in recordNeedsTextAndTakesAtMostEightImages.
     */
    private static final String PICTURE = "stubs/server/media/case_2001_1.png";

    private Doctor doctor;
    private Activity book;

    @Before
    public void setUp() throws Exception {
        doctor = Doctor.logIn();
        DeviceMedia.install();
        for (int i = 1; i <= 9; i++) {
            java.io.File copy = new java.io.File(doctor.main.getCacheDir(), i + ".png");
            // REPLACE_EXISTING lets the copies be rewritten when the cache already holds files
            // named 1.png to 9.png.
            java.nio.file.Files.copy(new java.io.File(PICTURE).toPath(), copy.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            DeviceMedia.addPicture(copy);
        }
    }

    private void openCaseBook(String patient, final int records) throws Exception {
        Activity detail = doctor.openPatient(patient);
        detail.findViewById(R.id.tvOpenNameTitle).performClick();
        book = doctor.startNext(detail);
        // Records come from a request, so the count is polled. A target of 0 also holds before
        // loading, so that case relies on later checks.
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list().getAdapter().getCount() == records;
            }
        });
        // A layout pass makes the rows exist as list children before row() reads them.
        Doctor.layout(book);
    }

    private ListView list() {
        return (ListView) book.findViewById(R.id.list_view);
    }

    private Casebook record(int index) {
        return (Casebook) list().getAdapter().getItem(index);
    }

    /** The row of a record on screen (the list's row 0 is its pull header). */
    private View row(int index) {
        // Row 0 of the list is the pull header, so record i sits at child i + 1 minus the first
        // visible position. For example, with position 0 visible, record 1 is child 2.
        return list().getChildAt(index + 1 - list().getFirstVisiblePosition());
    }

    /** The doctor's case records of patient 2001 on the backend, by id. */
    private static JSONObject serverRecord(String id) throws Exception {
        // Scans by id and returns null once the record is gone, which is what
        // deletedRecordLeavesTheList checks for.
        JSONArray all = StandIns.state().getJSONObject("item").getJSONArray("casebooks");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static int imagesShown(Activity edit) {
        // Attached images are split across a top and a bottom gallery row, so the count is the sum
        // of both.
        return ((ViewGroup) edit.findViewById(R.id.layoutGalleryTop)).getChildCount()
                + ((ViewGroup) edit.findViewById(R.id.layoutGalleryBottom)).getChildCount();
    }

    /** Add image -> "from gallery" -> tick the first pictures -> done. */
    private void pickPictures(Activity edit, int count) throws Exception {
        edit.findViewById(R.id.imgAddImage).performClick();
        Doctor.layout(edit);
        ViewGroup sheet = (ViewGroup) edit.findViewById(R.id.actionSheetPanel);
        // The first button of the action sheet must be the gallery choice; tapping it starts the
        // picker.
        assertEquals("从相册选择", ((Button) sheet.getChildAt(0)).getText().toString());
        sheet.getChildAt(0).performClick();
        Activity picker = doctor.startNext(edit);
        GridView grid = (GridView) picker.findViewById(R.id.gvPhotos);
        for (int i = 0; i < count; i++) {
            // Ticks the first count cells by their laid-out child views, in order.
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        picker.findViewById(R.id.btnPhotoDone).performClick();
        // The picker finished on Done, so back delivers its result to the edit screen.
        doctor.back(picker);
    }

    private void save(final Activity edit) throws Exception {
        edit.findViewById(R.id.btnNavRight).performClick();
        // The screen only finishes after the save succeeds, so the test waits for that and then
        // passes its result to the case book.
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        doctor.back(edit);
    }

    @Test
    public void caseBookListsTheServersRecords() throws Exception {
        openCaseBook("刘伟", 3);
        assertEquals("刘伟", Doctor.text(book, R.id.tvName));
        assertEquals("复查心电图与眼底照片，未见明显异常。", record(0).getText());
        assertEquals("近期漏服两天，血压150/95，嘱按时服药。", record(1).getText());
        assertEquals("高血压2级，服用氨氯地平5mg每日一次。", record(2).getText());
        // Record 0 has two images, so the second slot is visible and the third is INVISIBLE, which
        // keeps the row layout. Record 1 has none, so its whole image row is GONE.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imgContent_2).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.imgContent_3).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.layoutImageTop).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.noContentTipView).getVisibility());
    }

    @Test
    public void recordWithTwoImagesIsCreated() throws Exception {
        openCaseBook("刘伟", 3);
        book.findViewById(R.id.btnNavRight).performClick();
        Activity create = doctor.startNext(book);
        ((EditText) create.findViewById(R.id.etContent)).setText("血压135/85，继续原方案。");
        pickPictures(create, 2);
        assertEquals(2, imagesShown(create));
        // Tapping this layout marks the record private, which the test checks through isPrivate.
        create.findViewById(R.id.checkbox_layout).performClick();
        save(create);
        // The list grows from 3 to 4, and the new record appears at index 0, ahead of the older
        // ones.
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list().getAdapter().getCount() == 4;
            }
        });
        assertEquals("血压135/85，继续原方案。", record(0).getText());
        assertEquals(2, record(0).getImages().size());
        assertTrue(record(0).isPrivate());
        assertEquals(2, serverRecord(record(0).getId()).getJSONObject("info").getJSONArray("images").length());
    }

    @Test
    public void editedRecordKeepsItsImagesAndGetsANewOne() throws Exception {
        openCaseBook("刘伟", 3);
        // The top record is backend id "3", as the server check below shows.
        row(0).findViewById(R.id.tvEdit).performClick();
        Activity edit = doctor.startNext(book);
        assertEquals("修改病历", Doctor.text(edit, R.id.tvNavTitle));
        assertEquals(2, imagesShown(edit));
        ((EditText) edit.findViewById(R.id.etContent)).setText("复查正常，三个月后再查。");
        pickPictures(edit, 1);
        save(edit);
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return record(0).getText().equals("复查正常，三个月后再查。");
            }
        });
        JSONArray images = serverRecord("3").getJSONObject("info").getJSONArray("images");
        // The two images already attached keep their names and positions, and the new picture is
        // added after them, making three.
        assertEquals(3, images.length());
        assertEquals("case_2001_1", images.getString(0));
        assertEquals("case_2001_2", images.getString(1));
    }

    @Test
    public void deletedRecordLeavesTheList() throws Exception {
        openCaseBook("刘伟", 3);
        row(1).findViewById(R.id.tvDelete).performClick();
        Doctor.layout(book);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list().getAdapter().getCount() == 2;
            }
        });
        // Record id "2" was at row 1, so the former third record moves up to index 1 and the
        // backend no longer has id "2".
        assertEquals("高血压2级，服用氨氯地平5mg每日一次。", record(1).getText());
        assertEquals(null, serverRecord("2"));
    }

    @Test
    public void recordImagesOpenInThePreview() throws Exception {
        openCaseBook("刘伟", 3);
        row(0).findViewById(R.id.imgContent_2).performClick();
        // peek leaves the intent queued, so startNext below can still start the preview.
        Intent preview = shadowOf(book).peekNextStartedActivity();
        @SuppressWarnings("unchecked")
        List<PhotoModel> photos = (List<PhotoModel>) preview.getSerializableExtra("photos");
        assertEquals(2, photos.size());
        assertTrue(photos.get(1).getOriginalPath().endsWith("/media/case_2001_2.jpg"));
        // Without the deletable extra, the preview is read-only. It opens on the tapped second
        // image, shown as 2/2.
        assertFalse(preview.hasExtra("deletable"));
        Activity shown = doctor.startNext(book);
        assertEquals("2/2", Doctor.text(shown, R.id.tvPhotoIndex));
    }

    @Test
    public void rowTapOpensThatRecordAndAnEmptyBookShowsTheTip() throws Exception {
        openCaseBook("刘伟", 3);
        // A touch dispatched through the window, rather than performClick, is needed to hit the
        // row itself; it opens that record for editing.
        Doctor.tap(book, row(1));
        Activity edit = doctor.startNext(book);
        assertEquals("近期漏服两天，血压150/95，嘱按时服药。", Doctor.text(edit, R.id.etContent));

        // The tab must be back on screen and reloaded before another patient can be opened. 孙磊 has
        // no records, so the no-content tip must appear.
        doctor.backToTab(doctor.openPatient("孙磊"));
        openCaseBook("孙磊", 0);
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return book.findViewById(R.id.noContentTipView).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void recordNeedsTextAndTakesAtMostEightImages() throws Exception {
        openCaseBook("刘伟", 3);
        book.findViewById(R.id.btnNavRight).performClick();
        Activity create = doctor.startNext(book);
        // Nine picks go over the limit: a toast shows and only eight images are attached.
        pickPictures(create, 9);
        assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(8, imagesShown(create));

        ((EditText) create.findViewById(R.id.etContent)).setText("   ");
        create.findViewById(R.id.btnNavRight).performClick();
        Doctor.layout(create);
        assertFalse(create.isFinishing());
        assertEquals("请输入病历内容", ShadowToast.getTextOfLatestToast());
        assertEquals(3, StandIns.state().getJSONObject("item").getJSONArray("casebooks").length());

        create.findViewById(R.id.imgAddImage).performClick();
        Doctor.layout(create);
        ((ViewGroup) create.findViewById(R.id.actionSheetPanel)).getChildAt(0).performClick();
        Activity picker = doctor.startNext(create);
        // With eight images already attached, the picker opens again with its Done label reading
        // 完成(0/0).
        assertEquals("完成(0/0)", ((TextView) picker.findViewById(R.id.btnPhotoDone)).getText().toString());
    }
}

/*
 * Checks the patient detail screen against a scripted server, with setUp logging in, opening the
 * seeded patient from the patient tab and waiting until the mobile number shows, so every test
 * starts on a loaded screen. Most tests tap a row, edit on the child screen, return and then check
 * three places in turn: the detail text, the server's contact record for customer 2001, and the
 * screen opened afresh by reopen(). The doctor and detail fields are shared by the helpers, and
 * reopen replaces detail, so later lookups and callables read the new screen. The remaining tests
 * cover removal, the call and save-to-contacts dialog, and input that is refused.
 */
package com.torlelio.doctormobile.patientdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A patient opened from the patient tab, and what its detail screen changes. */
@RunWith(RobolectricTestRunner.class)
public class PatientDetailTest {

    private Doctor doctor;
    /**
     * The detail screen in use. The anonymous callables read this field when they run rather than
     * capturing a copy, so after reopen() they check the new screen.
     */
    private Activity detail;

    @Before
    public void setUp() throws Exception {
        doctor = Doctor.logIn();
        detail = doctor.openPatient("刘伟");
        // The mobile number only appears once the patient's data has loaded. Without this wait the
        // assertions could read blank fields.
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Doctor.text(detail, R.id.tvMobile).length() > 0;
            }
        });
    }

    /**
     * Polls until the server's contact has the key set to the value. Both sides are compared as
     * strings, so the expected value must be written the way the record prints it, e.g. 2 for
     * groupId and 30.0 for customPrice. A null contact keeps the poll going.
     */
    private void waitForServer(final int customerId, final String key, final Object value) throws Exception {
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject c = Doctor.contact(customerId);
                return c != null && String.valueOf(value).equals(c.get(key).toString());
            }
        });
    }

    private static void finished(final Activity screen) throws Exception {
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /**
     * Taps a row on the detail screen and returns the activity that the tap started.
     */
    private Activity open(int rowId) throws Exception {
        detail.findViewById(rowId).performClick();
        return doctor.startNext(detail);
    }

    /** Leaves the detail screen and opens the patient again from the tab. */
    private void reopen() throws Exception {
        doctor.backToTab(detail);
        detail = doctor.openPatient("刘伟");
    }

    @Test
    public void detailShowsTheServersData() {
        // The name row shows the note name followed by the real name in full-width parentheses.
        assertEquals("刘叔（刘伟）", Doctor.text(detail, R.id.tvName));
        assertEquals("13900000001", Doctor.text(detail, R.id.tvMobile));
        assertEquals("血压控制不佳，需每周复测", Doctor.text(detail, R.id.tvMemo));
        assertEquals("高血压", Doctor.text(detail, R.id.tvGroup));
        // "未设置" is the text shown when no custom price is set. The fee test below shows it again
        // after customPrice is stored as -1.
        assertEquals("未设置", Doctor.text(detail, R.id.tvCustomPrice));
    }

    @Test
    public void noteNameIsSavedAndShown() throws Exception {
        Activity note = open(R.id.tvNameRow);
        assertEquals("刘叔", Doctor.text(note, R.id.etName));
        ((EditText) note.findViewById(R.id.etName)).setText(" 老刘 ");
        note.findViewById(R.id.btnNavRight).performClick();
        doctor.back(note);
        assertEquals("老刘（刘伟）", Doctor.text(detail, R.id.tvName));
        // Waiting for the server before reopen() ensures the reopened screen loads the saved value
        // and not the old one.
        waitForServer(2001, "noteName", "老刘");
        reopen();
        assertEquals("老刘（刘伟）", Doctor.text(detail, R.id.tvName));
    }

    @Test
    public void memoIsSavedAndShown() throws Exception {
        Activity memo = open(R.id.tvMemoRow);
        ((EditText) memo.findViewById(R.id.etContent)).setText("每周复测血压");
        memo.findViewById(R.id.btnNavRight).performClick();
        doctor.back(memo);
        assertEquals("每周复测血压", Doctor.text(detail, R.id.tvMemo));
        waitForServer(2001, "description", "每周复测血压");
        reopen();
        assertEquals("每周复测血压", Doctor.text(detail, R.id.tvMemo));
    }

    @Test
    public void patientMovesToAnotherGroup() throws Exception {
        Activity groups = open(R.id.tvGroupRow);
        ListView list = (ListView) groups.findViewById(R.id.listView);
        assertEquals("未分组 高血压 糖尿病 术后随访", Doctor.rows(list));
        // Row 2 is the third entry, "糖尿病", and it is saved as groupId 2.
        Doctor.tap(groups, list.getChildAt(2));
        doctor.back(groups);
        assertEquals("糖尿病", Doctor.text(detail, R.id.tvGroup));
        waitForServer(2001, "groupId", 2);
        doctor.backToTab(detail);
        // The patient tab's own grouping is checked too, not just the detail screen.
        assertEquals("糖尿病", doctor.groupOf("刘伟"));
    }

    @Test
    public void customFeeIsSavedAndShown() throws Exception {
        Activity fee = open(R.id.rowCustomPrice);
        fee.findViewById(R.id.custom_setting).performClick();
        Activity input = doctor.startNext(fee);
        ((EditText) input.findViewById(R.id.etFee)).setText("30");
        input.findViewById(R.id.btnNavRight).performClick();
        // The fee travels from the input screen back to the detail screen on its own schedule, so
        // the test polls. By the time "30元" shows, both the input screen and the fee screen have
        // finished.
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Doctor.text(detail, R.id.tvCustomPrice).equals("30元");
            }
        });
        assertTrue(input.isFinishing());
        assertTrue(fee.isFinishing());
        waitForServer(2001, "customPrice", 30.0);
        reopen();
        // The reopened screen loads asynchronously, so the test polls again instead of asserting
        // at once.
        Doctor.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Doctor.text(detail, R.id.tvCustomPrice).equals("30元");
            }
        });
    }

    @Test
    public void removedPatientLeavesTheList() throws Exception {
        // The more button raises a confirm dialog, and its positive button removes the patient.
        detail.findViewById(R.id.btnRightMore).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        finished(detail);
        assertNull(Doctor.contact(2001));
        doctor.backToTab(detail);
        // A find result of -1 means the patient is no longer in the tab's list.
        assertEquals(-1, doctor.find("刘伟"));
    }

    @Test
    public void numberIsCalledOrSavedToContacts() throws Exception {
        detail.findViewById(R.id.tvMobile).performClick();
        // The number dialog's top item starts a call to the shown number. Its bottom item (used
        // further down) saves the number to the contacts.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutTop).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        detail.findViewById(R.id.tvMobile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutBottom).performClick();
        assertEquals("已保存到通讯录", ShadowToast.getTextOfLatestToast());
        StringBuilder rows = new StringBuilder();
        // Collects DATA1 from every insert into ContactsContract.Data, in insert order. The
        // expected result is the name row and then the phone row, each followed by a space.
        for (ShadowContentResolver.InsertStatement s : shadowOf(detail.getContentResolver()).getInsertStatements()) {
            if (s.getUri().equals(ContactsContract.Data.CONTENT_URI)) {
                rows.append(s.getContentValues().getAsString(ContactsContract.Data.DATA1)).append(' ');
            }
        }
        assertEquals("刘伟 13900000001 ", rows.toString());
    }

    @Test
    public void feeRowsSaveFreeAndNoCustomPriceAndABlankFeeIsRefused() throws Exception {
        Activity fee = open(R.id.rowCustomPrice);
        fee.findViewById(R.id.free_setting).performClick();
        finished(fee);
        assertEquals("免费", Doctor.text(detail, R.id.tvCustomPrice));
        // The free choice stores customPrice 0 and shows "免费". The second_settring choice stores
        // -1 and shows "未设置".
        assertEquals(0, Doctor.contact(2001).getDouble("customPrice"), 0);

        fee = open(R.id.rowCustomPrice);
        fee.findViewById(R.id.second_settring).performClick();
        finished(fee);
        assertEquals("未设置", Doctor.text(detail, R.id.tvCustomPrice));
        assertEquals(-1, Doctor.contact(2001).getDouble("customPrice"), 0);

        fee = open(R.id.rowCustomPrice);
        fee.findViewById(R.id.custom_setting).performClick();
        Activity input = doctor.startNext(fee);
        ((EditText) input.findViewById(R.id.etFee)).setText("  ");
        input.findViewById(R.id.btnNavRight).performClick();
        Doctor.layout(input);
        assertFalse(input.isFinishing());
        assertEquals(-1.0, Doctor.contact(2001).getDouble("customPrice"), 0);
    }

    @Test
    public void memoOverAHundredCharactersIsRefused() throws Exception {
        Activity memo = open(R.id.tvMemoRow);
        EditText text = (EditText) memo.findViewById(R.id.etContent);
        // A char array is filled with '\0', and replacing every '\0' gives 101 copies of '字'.
        // tvCount shows 100 minus the length, here -1.
        text.setText(new String(new char[101]).replace('\0', '字'));
        assertEquals("-1", Doctor.text(memo, R.id.tvCount));
        memo.findViewById(R.id.btnNavRight).performClick();
        assertFalse(memo.isFinishing());
        assertEquals("最多只能输入100个字", ShadowToast.getTextOfLatestToast());
        // 100 characters plus a trailing space are accepted, so the trailing space does not count
        // toward the limit.
        text.setText(new String(new char[100]).replace('\0', '字') + " ");
        memo.findViewById(R.id.btnNavRight).performClick();
        assertTrue(memo.isFinishing());
    }
}

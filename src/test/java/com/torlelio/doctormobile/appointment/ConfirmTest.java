/*
 * Opens the confirm screen from the chat tab after logging in, then types six-character codes into
 * its six boxes, one character per box. A complete valid code that is not already listed adds a
 * row with position, patient, price and code. The confirm button confirms every listed row, shows
 * a dialog with the count and the total income, and empties the list. The other tests cover
 * confirming with nothing listed, a repeated code, an unknown code, and a delete press that moves
 * back across the boxes.
 */
package com.torlelio.doctormobile.appointment;

import static com.torlelio.doctormobile.account.MyTab.rows;
import static com.torlelio.doctormobile.account.MyTab.text;
import static com.torlelio.doctormobile.appointment.Desk.texts;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.appointment.ConfirmAppointmentActivity_;
import com.torlelio.doctormobile.activity.appointment.OrderNoticeDetailActivity_;
import com.torlelio.doctormobile.util.UIHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Confirm appointments by the codes the patients show. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmTest {

    /**
     * The boxes in screen order. enter() takes one character of the code per index, so a code
     * shorter than six characters throws from substring.
     */
    private static final int[] BOXES = {R.id.etConfirmCode_1, R.id.etConfirmCode_2, R.id.etConfirmCode_3,
            R.id.etConfirmCode_4, R.id.etConfirmCode_5, R.id.etConfirmCode_6};

    private static ConfirmAppointmentActivity_ confirm() throws Exception {
        return Desk.open(Desk.login(R.id.rbTabChat), R.id.layout_confirm_appointment,
                ConfirmAppointmentActivity_.class);
    }

    /** Types the code one character a box; the sixth box looks the code up. */
    private static void enter(ConfirmAppointmentActivity_ confirm, String code) {
        for (int i = 0; i < BOXES.length; i++) {
            ((EditText) confirm.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Waits until the list has exactly count rows. It therefore serves both to wait for a lookup
     * to add a row and to confirm that a rejected code added none.
     */
    private static ListView listed(ConfirmAppointmentActivity_ confirm, final int count) throws Exception {
        final ListView list = (ListView) confirm.findViewById(R.id.list_view);
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() == count;
            }
        });
        return list;
    }

    @Test
    public void twoCodesAreConfirmedWithTheTotalShown() throws Exception {
        ConfirmAppointmentActivity_ confirm = confirm();
        enter(confirm, "135790");
        // The first code's row must appear before the boxes are refilled with the second code.
        listed(confirm, 1);
        enter(confirm, "246801");
        ListView list = listed(confirm, 2);
        assertEquals("[1. 王强 ¥200 135790, 2. 赵敏 ¥50 246801]", texts(rows(list), R.id.tvPosition,
                R.id.tvCustomerName, R.id.tvPrice, R.id.tvConfirmCode).toString());
        // A row opens its own order.
        Desk.clickRow(list, 1);
        // The second row opens order 5002, the order belonging to the second code typed.
        assertEquals("5002", Desk.follow(confirm, OrderNoticeDetailActivity_.class).getIntent().getStringExtra("orderId"));

        confirm.findViewById(R.id.tvConfirm).performClick();
        // The success dialog appears only after the backend answers, so the wait checks for a
        // showing dialog that contains the tip content view.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.isShowing() && shown.findViewById(R.id.tvTipContent) != null;
            }
        });
        // The total is the sum of the listed prices: ¥200 + ¥50 = 250.
        assertEquals("确认成功 本次共确认2个预约，收入250元",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTipTitle, R.id.tvTipContent));
        assertEquals(0, rows(list).size());
        // Both confirmed orders now have status 2 in the backend.
        assertEquals("2 2", Desk.order("5001").getInt("status") + " " + Desk.order("5002").getInt("status"));
    }

    @Test
    public void aRepeatedOrUnknownCodeIsNotListed() throws Exception {
        ConfirmAppointmentActivity_ confirm = confirm();
        // Confirming with nothing listed only shows a crouton. The crouton is cleared so the next
        // check reads a new message.
        confirm.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请选择要确认的预约", Desk.crouton(confirm));
        UIHelper.clearCrouton();
        enter(confirm, "135790");
        listed(confirm, 1);
        // Entering the same code again is refused with a crouton, and no second row is added.
        enter(confirm, "135790");
        assertEquals("该确认码已输入", Desk.crouton(confirm));
        final View error = confirm.findViewById(R.id.tvConfirmCodeError);
        // An unknown code shows the error line once its lookup fails, and the list keeps its
        // single row.
        enter(confirm, "000000");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("*验证码无效", text(confirm, R.id.tvConfirmCodeError));
        assertEquals(1, rows(listed(confirm, 1)).size());
    }

    @Test
    public void oneDeleteInAnEmptyBoxClearsOnlyThePreviousBox() throws Exception {
        ConfirmAppointmentActivity_ confirm = confirm();
        for (int i = 0; i < 3; i++) {
            ((EditText) confirm.findViewById(BOXES[i])).setText(String.valueOf(i + 1));
        }
        View empty = confirm.findViewById(BOXES[3]);
        // Focus starts on the fourth box, which is empty and follows three filled boxes.
        empty.requestFocus();
        // One press of the delete key: down on the empty box, up on the box that then has focus.
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        empty.getRootView().findFocus().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        StringBuilder code = new StringBuilder();
        for (int box : BOXES) {
            code.append(((EditText) confirm.findViewById(box)).getText());
        }
        // Only the third box was cleared. One press removes one character, even though its down
        // and up events reach different boxes.
        assertEquals("12", code.toString());
    }
}

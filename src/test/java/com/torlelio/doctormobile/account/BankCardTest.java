package com.torlelio.doctormobile.account;

import static com.torlelio.doctormobile.account.MyTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.account.MyAccountActivity_;
import com.torlelio.doctormobile.activity.account.MyBankActivity_;
import com.torlelio.doctormobile.activity.basedata.BankListActivity_;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Bind or change the payout bank card; the card and ID go out encrypted. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /**
     * Opened fresh before each test; every card screen is opened from it.
     */
    private MyAccountActivity_ account;

    @Before
    public void setUp() throws Exception {
        account = MyTab.open(MyTab.login("13800000001", "123456"), R.id.item_money, MyAccountActivity_.class);
    }

    /** The card screen once the stored card has arrived (as hints). */
    private MyBankActivity_ bankScreen() throws Exception {
        final MyBankActivity_ bank = MyTab.open(account, R.id.bindwithbank, MyBankActivity_.class);
        // The stored number only shows as a hint with stars, so a doctor with no card would make
        // this wait fail after 20 s.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hint(bank, R.id.et_bank_card_no).contains("*");
            }
        });
        return bank;
    }

    private static String hint(Activity screen, int id) {
        // String.valueOf turns a missing hint into "null" rather than a null, so contains never
        // throws.
        return String.valueOf(((TextView) screen.findViewById(id)).getHint());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps Bind and returns the crouton's message. */
    private static String bind(final Activity bank) throws Exception {
        bank.findViewById(R.id.btn_bind).performClick();
        // The tvMessage view exists only once a crouton is shown, so its appearance marks the
        // server's answer.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bank.findViewById(R.id.tvMessage) != null;
            }
        });
        return text(bank, R.id.tvMessage);
    }

    private static JSONObject heldCard() throws Exception {
        // Walks item.doctors in the backend state for id 100001; no such doctor fails the test.
        JSONArray doctors = StandIns.state().getJSONObject("item").getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getInt("id") == 100001) {
                return doctors.getJSONObject(i).getJSONObject("bank");
            }
        }
        throw new AssertionError("no doctor 100001");
    }

    @Test
    public void boundCardIsHeldInPlainAndShowsMaskedOnReopening() throws Exception {
        MyBankActivity_ bank = bankScreen();
        final BankListActivity_ banks = MyTab.open(bank, R.id.tv_bank_name, BankListActivity_.class);
        final ListView list = (ListView) banks.findViewById(R.id.listView);
        // the bank list is asked for twice (its task's afterInit runs twice): let the second answer land
        final List<?> answers = ReflectionHelpers.getField(ReflectionHelpers.getField(banks, "listBankTask"), "stack");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 2;
            }
        });
        type(banks, R.id.etSearch, "建设");
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        // Tapping the one row left after filtering picks the bank and finishes the list screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(banks.isFinishing());
        // Robolectric passes no result between activities on its own, so the list's result code
        // and intent are handed to the card screen here.
        shadowOf(bank).receiveResult(banks.getIntent(), shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());

        type(bank, R.id.et_bank_card_no, "6217000010001234567");
        // The field groups digits in fours as typed: 19 digits become 4+4+4+4+3.
        assertEquals("6217 0000 1000 1234 567", text(bank, R.id.et_bank_card_no));
        type(bank, R.id.et_bank_detail, "杭州西湖支行");
        type(bank, R.id.et_id_card_no, "33010619850101123X");
        assertEquals("银行卡绑定成功", bind(bank));
        JSONObject card = heldCard();
        assertEquals("中国建设银行 6217000010001234567 杭州西湖支行 33010619850101123X", card.getString("bankName")
                + " " + card.getString("bankCard") + " " + card.getString("bankBranch") + " " + card.getString("idCard"));
        // Two seconds of main-looper time pass after success, after which the screen has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bank.isFinishing());

        MyBankActivity_ again = bankScreen();
        // The masked hints keep the first four and last four characters: the 19-digit card shows
        // 11 stars, the 18-character ID 10.
        assertEquals("中国建设银行 6217***********4567 杭州西湖支行 3301**********123X",
                hint(again, R.id.tv_bank_name) + " " + hint(again, R.id.et_bank_card_no) + " "
                        + hint(again, R.id.et_bank_detail) + " " + hint(again, R.id.et_id_card_no));
        assertFalse(again.findViewById(R.id.btn_bind).isEnabled());
    }

    @Test
    public void maskedNumbersLeftAsTheyAreKeepTheHeldCard() throws Exception {
        MyBankActivity_ bank = bankScreen();
        // Only the branch changes; the masked numbers are left as hints, and the backend keeps its
        // held card and ID.
        type(bank, R.id.et_bank_detail, "福州东街支行");
        assertEquals("银行卡绑定成功", bind(bank));
        JSONObject card = heldCard();
        assertEquals("6222020200112233445 福州东街支行 350102197001011234",
                card.getString("bankCard") + " " + card.getString("bankBranch") + " " + card.getString("idCard"));
    }

    @Test
    public void refusedCardShowsTheServersReasonAndKeepsTheHeldCard() throws Exception {
        MyBankActivity_ bank = bankScreen();
        // A six-digit number is refused; the server's reason is shown and, two seconds on, the
        // screen is still open.
        type(bank, R.id.et_bank_card_no, "621700");
        assertEquals("银行卡号不正确", bind(bank));
        assertEquals("6222020200112233445", heldCard().getString("bankCard"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bank.isFinishing());
    }
}

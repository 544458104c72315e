/*
 * Lets the user view and change the bank card bound to the account. On setup it fills in the card
 * owner from the logged-in user and asks the background task for the saved bank info. That info
 * arrives in loadBankInfoSuccess, where it is shown as field hints and the saved and encrypted
 * values are kept in fields. The bank itself is picked on a separate list screen, whose result
 * comes back through onBankChoose. onInfoModified enables the bind button depending on whether
 * saved info exists. bindBankInfo sends the typed values and falls back to the saved ones for any
 * field left empty.
 */
package com.torlelio.doctormobile.activity.account;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.activity.basedata.BankListActivity_;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.BankInfo;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.account.BankTask;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.doctormobile.util.watcher.BankCardTextWatcher;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_bank)
public class MyBankActivity extends BaseActivity {

    /**
     * Request code that routes the bank list screen's result to onBankChoose.
     */
    private static final int REQ_BANK = 10010;

    @ViewById
    protected TextView tvBankName;

    @ViewById
    protected EditText etBankCardNo, etBankDetail, etCardOwner, etIdCardNo;

    @ViewById
    protected Button btnBind;

    @Bean
    protected BankTask task;

    @Bean
    protected LoginUserManager loginUserManager;

    private User user;
    private int bankId;
    /**
     * Set once saved bank info has loaded; it switches the rule onInfoModified uses.
     */
    private boolean isInitialed;

    private String lastBankCard;
    private String lastBankDetail;
    private String lastIdCard;
    private String encryptBankCard;
    private String encryptIdCard;

    @AfterViews
    protected void init() {
        initTitle(R.string.label_bind_bank);
        enableBackButton();
        etBankCardNo.addTextChangedListener(new BankCardTextWatcher(etBankCardNo));

        // The ID card field accepts only digits and x or X. TYPE_CLASS_PHONE asks for a
        // phone-style keypad.
        etIdCardNo.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', 'X'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        user = loginUserManager.getUser();
        etCardOwner.setText(user.getName());
        task.findUserBankInfo();

    }

    /**
     * Runs whenever the text changes in the three inputs or the bank name view.
     */
    @TextChange({R.id.et_bank_card_no, R.id.et_bank_detail, R.id.et_id_card_no, R.id.tv_bank_name})
    protected void onInfoModified() {
        // With no saved info, all four fields must be filled before binding is allowed. Once saved
        // info is loaded, changing any single field is enough, because empty fields fall back to
        // the saved values.
        if (!isInitialed && etBankCardNo.length() > 0 && etBankDetail.length() > 0
                && etIdCardNo.length() > 0 && tvBankName.length() > 0) {
            btnBind.setEnabled(true);
            btnBind.setClickable(true);
        } else if (isInitialed && (etBankCardNo.length() > 0
                || etBankDetail.length() > 0 || etIdCardNo.length() > 0 || tvBankName.length() > 0)) {
            btnBind.setEnabled(true);
            btnBind.setClickable(true);
        } else {
            btnBind.setEnabled(false);
            btnBind.setClickable(false);
        }
    }

    @Click(R.id.tv_bank_name)
    void openBankList() {
        BankListActivity_.intent(this).startForResult(REQ_BANK);
    }

    @OnActivityResult(REQ_BANK)
    void onBankChoose(int resultCode, Intent data) {
        // Only a successful pick changes the selection. The id defaults to 0 when the extra is
        // missing.
        if (resultCode == RESULT_OK) {
            bankId = data.getIntExtra("id", 0);
            String bankName = data.getStringExtra("name");
            tvBankName.setText(bankName);
        }
    }

    @Click(R.id.btn_bind)
    void bindBankInfo() {
        String bankName = tvBankName.getText().toString();
        // Spaces are removed from each input, including any grouping spaces in the card number.
        String bankCardNo = etBankCardNo.getText().toString().replaceAll(" ", "");
        String bankDetail = etBankDetail.getText().toString().replaceAll(" ", "");
        String idCardNo = etIdCardNo.getText().toString().replaceAll(" ", "");
        // Each empty field is replaced by its saved value. The saved encrypted and plain card and
        // ID numbers are passed along as well. Before saved info loads, these fallbacks are null,
        // but in that state the button requires every field to be filled.
        task.bindBankInfo(bankName, bankId,
                TextUtils.isEmpty(bankCardNo)?lastBankCard:bankCardNo,
                TextUtils.isEmpty(bankDetail)?lastBankDetail:bankDetail,
                TextUtils.isEmpty(idCardNo) ? lastIdCard : idCardNo,
                encryptBankCard, encryptIdCard, lastBankCard, lastIdCard);
    }

    public void loadBankInfoSuccess(BankInfo bankInfo) {
        // Saved values are set as hints rather than text, so the inputs stay empty and
        // onInfoModified treats them as unchanged.
        etBankCardNo.setHint(bankInfo.getBankCardNo());
        etBankDetail.setHint(bankInfo.getBankDetail());
        etIdCardNo.setHint(bankInfo.getIdCardNo());
        tvBankName.setHint(bankInfo.getBankName());
        bankId = bankInfo.getBankId();
        // From here on, onInfoModified enables the button when any one field is edited.
        isInitialed = true;

        encryptBankCard = bankInfo.getEncryptBankCard();
        encryptIdCard = bankInfo.getEncryptIdCard();
        lastBankCard = bankInfo.getBankCardNo();
        lastIdCard = bankInfo.getIdCardNo();
        lastBankDetail = bankInfo.getBankDetail();

        // Setting hints does not fire the text change handler, so the button is disabled
        // explicitly. This means a field must change before binding again.
        btnBind.setEnabled(false);
        btnBind.setClickable(false);
    }

    public void bindBankCardSuccess() {
        // After a successful bind the button stays off until a field is edited again.
        btnBind.setEnabled(false);
        btnBind.setClickable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending crouton notifications so they do not stay on screen after this one
        // closes.
        UIHelper.clearCrouton();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Loads and saves the user's bank card details for the bank screen. Each action installs a reply
 * handler on the shared consultant service and then sends its request. The handler passes the
 * parsed result back to the screen or shows a message. Card and ID numbers are RSA-encrypted
 * before they are sent.
 */
package com.torlelio.doctormobile.task.background.account;

import android.text.TextUtils;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.account.MyBankActivity;
import com.torlelio.doctormobile.model.BankInfo;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.SecurityUtils;
import com.torlelio.doctormobile.util.UIHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class BankTask {

    @RootContext
    protected MyBankActivity context;

    @Bean
    protected ConsultantService httpConsultantService;

    /**
     * The parsed "item" object from the reply goes to the screen's loadBankInfoSuccess.
     */
    public void findUserBankInfo() {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject data) {
                BankInfo bankInfo = BankInfo.fromWebJson(data.optJSONObject("item"));
                context.loadBankInfoSuccess(bankInfo);
            }
        });

        httpConsultantService.getUserBankInfo();
    }

    public void bindBankInfo(String bankFullName, int bankCode, String bankCardNo, String bankDetailName,
                             String idCard, String encryptBankCard, String encryptIdCard,
                             String lastBankCard, String lastIdCard) {
        // Blocks sending masked values. If no encrypted card value is supplied and either typed
        // number still contains '*', for example idCard "1234****", the user sees an alert and no
        // request goes out. idCard and bankCardNo must not be null here.
        if (TextUtils.isEmpty(encryptBankCard) && (idCard.contains("*") || bankCardNo.contains("*"))) {
            UIHelper.croutonAlert(context, context.getString(R.string.tip_bind_star_info));
            return;
        }

        // On success the user sees a notice and the screen is told the card is bound. On error the
        // server's message text is shown as an alert.
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject data) {
                UIHelper.croutonInfoDelayFinish(context, context.getString(R.string.tip_bind_bank_success));
                context.bindBankCardSuccess();
            }

            @Override
            public void onError(int errorCode, String responseString, JSONObject data) {
                UIHelper.croutonAlert(context, responseString);
            }
        });

        // The flags tell the server which fields changed compared with the last saved values. A
        // null last value counts as changed, because equals returns false.
        boolean isBankCardNoModify = !bankCardNo.equals(lastBankCard);
        boolean isCardNoModify = !idCard.equals(lastIdCard);
        // Both numbers are encrypted even when unchanged, since the request always carries them.
        String encryptedCardNo = SecurityUtils.rsaEncrypt(bankCardNo);
        String encryptedIdCard = SecurityUtils.rsaEncrypt(idCard);
        httpConsultantService.bindBankInfo(bankCode, encryptedCardNo, bankFullName, bankDetailName,
                encryptedIdCard, encryptBankCard, encryptIdCard, isBankCardNoModify, isCardNoModify);
    }

}

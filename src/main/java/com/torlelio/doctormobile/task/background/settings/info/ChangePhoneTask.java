/*
 * Drives the change-phone screen: it checks the mobile field, asks the server to send a
 * verification code, runs a countdown on the request button, then submits the code with the new
 * number. requestValidCode stores the number the code was sent to in mobile, and saveMobile
 * refuses to submit if the field no longer matches it. The countdown reposts itself through
 * countdownHandler once a second until countdown drops below zero, then re-enables the button. The
 * text-change hooks switch each field's hint icon between a plain and a blue drawable. The view
 * and string fields are filled in by the generated subclass, so they are null until views are
 * bound.
 */
package com.torlelio.doctormobile.task.background.settings.info;

import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.settings.info.UserPhoneSettingActivity;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.UIHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EBean
public class ChangePhoneTask {
    @RootContext
    protected UserPhoneSettingActivity context;

    @Bean
    protected ConsultantService httpConsultantService;

    @ViewById
    protected EditText etValidCode;
    @ViewById
    protected Button btnRequestValidCode;
    @ViewById
    protected ImageView imgMobile;
    @ViewById
    protected ImageView imgValidCode;

    @ViewById
    protected EditText etMobile;

    @StringRes(R.string.error_mobile_changed)
    protected String ERROR_TIP_MOBILE_CHANGED;

    @StringRes(R.string.btn_get_valid_code)
    protected String BTN_STY_GET_VALID_CODE;

    @StringRes(R.string.error_mobile_invalid)
    protected String ERROR_TIP_MOBILE_INVALID;

    @StringRes(R.string.error_valid_code_blank)
    protected String ERROR_TIP_VALID_CODE_BLANK;
    @StringRes(R.string.text_re_fetch)
    protected String TEXT_RE_FETCH;

    /**
     * Number the last code was requested for; it stays null until the first request, and while
     * null validInfo accepts any number.
     */
    protected String mobile;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * countdown ticks run on that thread.
     */
    private Handler countdownHandler = new Handler();
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdownText();
        }
    };
    private int COUNTDOWN_INTERVAL = 1000;
    private int COUNTDOWN_INIT = 60;
    /**
     * The post-decrement in updateCountdownText shows 60 down to 0, which is 61 labels about a
     * second apart, before the button is re-enabled.
     */
    private int countdown = COUNTDOWN_INIT;

    /**
     * Checks only that the trimmed mobile text has at least 11 characters; the characters
     * themselves are not checked.
     */
    private boolean validCodeValid() {
        boolean valid = true;
        if (etMobile.getText().toString().trim().length() < 11) {
            UIHelper.croutonAlert(context, ERROR_TIP_MOBILE_INVALID);
            valid = false;
        }
        return valid;
    }

    /**
     * The code length is checked on the untrimmed text. The mobile comparison uses the raw field
     * text, which is what requestValidCode stored.
     */
    private boolean validInfo() {
        boolean valid = false;
        if (etValidCode.getText().toString().length() < 4) {
            UIHelper.croutonAlert(context, ERROR_TIP_VALID_CODE_BLANK);
        } else if (mobile == null || mobile.equals(etMobile.getText().toString())) {
            valid = true;
        } else {
            UIHelper.croutonAlert(context, ERROR_TIP_MOBILE_CHANGED);
        }
        return valid;
    }

    private void enableReRequestValidCode() {
        btnRequestValidCode.setEnabled(true);
        btnRequestValidCode.setClickable(true);
        // The label comes from the btn_valid_code_count_down resource, not from
        // BTN_STY_GET_VALID_CODE.
        btnRequestValidCode.setText(R.string.btn_valid_code_count_down);
    }

    /**
     * 更新倒计时文本信息
     */
    protected void updateCountdownText() {
        // Once the activity is finishing, pending ticks are cleared and the views are not touched
        // again.
        if (context.isFinishing()) {
            stopCountdown();
            return;
        }
        StringBuffer text = new StringBuffer();
        // The current value is shown and then lowered. For example, countdown 60 shows "(60)" and
        // leaves 59.
        text.append(TEXT_RE_FETCH).append("(").append(countdown--).append(")");
        btnRequestValidCode.setText(text.toString());
        // After "(0)" is shown, countdown is -1, so no tick is posted and the button comes back.
        if (countdown >= 0) {
            countdownHandler.postDelayed(countdownRunnable, COUNTDOWN_INTERVAL);
        } else {
            enableReRequestValidCode();
        }
    }

    /**
     * 开始倒计时
     */
    protected void startCountdown() {
        // Resets to 60 so that each successful request starts a full countdown.
        countdown = COUNTDOWN_INIT;
        updateCountdownText();
    }

    /**
     * 停止倒计时
     */
    protected void stopCountdown() {
        countdownHandler.removeCallbacks(countdownRunnable);
    }

    public void requestValidCode() {
        if (validCodeValid()) {
            // The button stays disabled while the request is in flight, which blocks duplicate
            // sends. On success it is re-enabled only when the countdown ends.
            btnRequestValidCode.setEnabled(false);
            btnRequestValidCode.setClickable(false);
            // Recorded now so that saveMobile can tell whether the number was edited after the
            // code was sent.
            mobile = etMobile.getText().toString();
            // The handler is set on the shared service just before the call, so this request's
            // response reaches these callbacks.
            httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
                @Override
                public void onSuccess(JSONObject json) {
                    startCountdown();
                }

                @Override
                public void onError(int errorCode, String failDesc, JSONObject response) {
                    UIHelper.croutonAlert(context, failDesc);
                    enableReRequestValidCode();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    enableReRequestValidCode();
                }
            });
            httpConsultantService.requestValidCode(mobile);
        }
    }

    public void saveMobile() {
        if (validInfo()) {
            httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
                @Override
                public void onSuccess(JSONObject json) {
                    UIHelper.croutonInfo(context, context.getString(R.string.text_mobile_modify_success));
                    context.updateMobile(etMobile.getText().toString());
                }

                @Override
                public void onError(int errorCode, String failDesc, JSONObject json) {
                    UIHelper.croutonAlert(context, failDesc);
                }
            });
            // The code is sent trimmed but the mobile number is sent as typed.
            httpConsultantService.saveMobile(etValidCode.getText().toString().trim(), etMobile.getText().toString());
        }
    }

    @TextChange(R.id.etMobile)
    protected void changeUserNameHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgMobile, R.drawable.hint_icon_phone, R.drawable.hint_icon_phone_blue, text);
    }

    @TextChange(R.id.etValidCode)
    protected void changeValidCodeHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgValidCode, R.drawable.hint_icon_valid_code, R.drawable.hint_icon_valid_code_blue, text);
    }

    private void changeEditHintIcon(ImageView hintImage, int iconRes, int iconBlueRes, CharSequence text) {
        // A null or empty text shows the plain icon; any other text shows the blue one.
        if (text == null || "".equals(text.toString()))
            hintImage.setImageResource(iconRes);
        else
            hintImage.setImageResource(iconBlueRes);
    }
}

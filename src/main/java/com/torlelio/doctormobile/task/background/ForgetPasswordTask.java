/*
 * Drives the forgot-password screen of ForgetPasswordActivity: requesting a verification code,
 * counting down on the request button, and resetting the password. requestValidCode checks the
 * number's length, disables the button, remembers the number in mobile and sends it. On success a
 * 60-step countdown re-posts itself on a Handler every second until it re-enables the button.
 * resetPassword checks the password, the code, and that the number still equals the one the code
 * was sent to. It then sends the number, the trimmed code and the MD5 of the password, and opens
 * the login screen on success. Text-change hooks swap each field's hint icon, and the eye icon
 * toggles password visibility.
 */
package com.torlelio.doctormobile.task.background;

import android.os.Handler;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.ForgetPasswordActivity;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.EncodeUtils;
import com.torlelio.doctormobile.util.UIHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EBean
public class ForgetPasswordTask {

    /**
     * Only populated when the task is built from a ForgetPasswordActivity; it is used for toasts,
     * isFinishing and openLoginActivity.
     */
    @RootContext
    protected ForgetPasswordActivity context;

    @StringRes(R.string.error_mobile_changed)
    protected String ERROR_TIP_MOBILE_CHANGED;

    @StringRes(R.string.error_mobile_invalid)
    protected String ERROR_TIP_MOBILE_INVALID;

    @StringRes(R.string.error_password_blank)
    protected String ERROR_TIP_PWD_BLANK;

    @StringRes(R.string.error_valid_code_blank)
    protected String ERROR_TIP_VALID_CODE_BLANK;

    @StringRes(R.string.text_re_fetch)
    protected String TEXT_RE_FETCH;

    @StringRes(R.string.btn_get_valid_code)
    protected String BTN_STY_GET_VALID_CODE;

    @Bean
    protected ConsultantService httpConsultantService;

    @ViewById
    protected EditText etValidCode;

    @ViewById
    protected EditText etPassword;

    @ViewById
    protected EditText etMobile;

    @ViewById
    protected Button btnRequestValidCode;

    @ViewById
    protected ImageView imgValidCode;

    @ViewById
    protected ImageView imgEye;

    @ViewById
    protected ImageView imgMobile;

    @ViewById
    protected ImageView imgPassword;

    /**
     * Number the last code request was sent to; it stays null until the first request, and
     * validBaseInfo compares the field against it.
     */
    protected String mobile;

    private boolean isPasswordVisible = false;

    /**
     * Created when the task is constructed, so it posts to that thread's Looper; the countdown
     * touches the button, so this must be the UI thread.
     */
    private Handler countdownHandler = new Handler();

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdownText();
        }
    };
    /**
     * Delay between countdown ticks in milliseconds.
     */
    private int COUNTDOWN_INTERVAL = 1000;
    private int COUNTDOWN_INIT = 60;
    private int countdown = COUNTDOWN_INIT;

    /**
     * 检查手机号码格式
     *
     * @return
     */
    private boolean validCodeValid() {
        boolean valid = false;
        // Only the trimmed length is checked: any text of 11 or more characters passes, and
        // shorter text shows the invalid-number toast.
        if (etMobile.getText().toString().trim().length() < 11) {
            Toast.makeText(context, ERROR_TIP_MOBILE_INVALID, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Checks run in order and only the first failure is toasted.
     */
    private boolean validBaseInfo() {
        boolean valid = false;
        if (etPassword.getText().toString().length() == 0) {
            Toast.makeText(context, ERROR_TIP_PWD_BLANK, Toast.LENGTH_SHORT).show();
        } else if (etValidCode.getText().toString().length() < 4) {
            Toast.makeText(context, ERROR_TIP_VALID_CODE_BLANK, Toast.LENGTH_SHORT).show();
        } else if (mobile != null && !mobile.equals(etMobile.getText().toString())) {
            Toast.makeText(context, ERROR_TIP_MOBILE_CHANGED, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    private void enableReRequestValidCode() {
        btnRequestValidCode.setEnabled(true);
        btnRequestValidCode.setClickable(true);
        // Both enabled and clickable are restored, undoing the two calls made in requestValidCode.
        btnRequestValidCode.setText(R.string.btn_valid_code_count_down);
    }

    protected void updateCountdownText() {
        // Once the activity is finishing, pending ticks are removed and nothing more is posted.
        if (context.isFinishing()) {
            stopCountdown();
            return;
        }
        StringBuffer text = new StringBuffer();
        // Post-decrement shows the value before lowering it: from 60 the button shows (60) down to
        // (1), one second apart; the next tick shows (0), leaves countdown at -1, and
        // enableReRequestValidCode replaces the text in the same call.
        text.append(TEXT_RE_FETCH).append("(").append(countdown--).append(")");
        btnRequestValidCode.setText(text.toString());

        if (countdown >= 0) {
            countdownHandler.postDelayed(countdownRunnable, COUNTDOWN_INTERVAL);
        } else {
            enableReRequestValidCode();
        }
    }

    protected void startCountdown() {
        // Resetting to the initial value makes each successful request start a full countdown.
        countdown = COUNTDOWN_INIT;
        updateCountdownText();
    }

    protected void stopCountdown() {
        // Only a tick that is still waiting in the queue is removed.
        countdownHandler.removeCallbacks(countdownRunnable);
    }

    /**
     * 请求验证码到手机
     */
    public void requestValidCode() {
        if (validCodeValid()) {
            // 禁用发送验证码按钮
            btnRequestValidCode.setEnabled(false);
            // The button stays disabled through the request and the countdown, so a second tap
            // cannot send another request; only enableReRequestValidCode turns it back on.
            btnRequestValidCode.setClickable(false);
            // Stored before sending, so a later reset is checked against this exact text.
            mobile = etMobile.getText().toString();

            httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
                @Override
                public void onSuccess(JSONObject json) {
                    startCountdown();
                }

                @Override
                public void onError(int errorCode, String failDesc, JSONObject response) {
                    Toast.makeText(ForgetPasswordTask.this.context, failDesc, Toast.LENGTH_SHORT).show();
                    // On a server error the reason is toasted and the button is usable again at
                    // once, with no countdown.
                    enableReRequestValidCode();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A transport failure also re-enables the button, but without any message.
                    enableReRequestValidCode();
                }
            });
            httpConsultantService.sendForgetPassword(mobile);
        }
    }

    /**
     * 重置密码
     */
    public void resetPassword() {

        if (validBaseInfo()) {
            httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
                @Override
                public void onSuccess(JSONObject json) {
                    ForgetPasswordTask.this.context.openLoginActivity();
                }

                @Override
                public void onError(int errorCode, String failDesc, JSONObject response) {
                    // Empty or null descriptions show no alert.
                    if (failDesc != null && failDesc.length() > 0) {
                        UIHelper.croutonAlert(ForgetPasswordTask.this.context, failDesc);
                    }
                }
            });
            // The number is read from the field, which validBaseInfo has confirmed equals mobile
            // whenever a code was requested; only the MD5 of the password is sent.
            httpConsultantService.resetPassword(etMobile.getText().toString(),
                    etValidCode.getText().toString().trim(),
                    EncodeUtils.getMD5(etPassword.getText().toString()));

        }
    }

    @Click(R.id.imgEye)
    protected void passwordEye() {
        if (isPasswordVisible) {
            // Text class combined with the password variation masks the input again.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
            imgEye.setImageResource(R.drawable.hint_icon_eye);
        } else {
            // The visible-password variation alone shows the characters.
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imgEye.setImageResource(R.drawable.hint_icon_eye_blue);
        }

        // Puts the cursor back at the end of the text after the input type changes.
        etPassword.setSelection(etPassword.getText().toString().length());
        // The flag is flipped last so the branch above acts on the state before the click.
        isPasswordVisible = !isPasswordVisible;
    }

    @TextChange(R.id.etMobile)
    protected void changeUserNameHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgMobile, R.drawable.hint_icon_phone,
                R.drawable.hint_icon_phone_blue, text);
    }

    @TextChange(R.id.etPassword)
    protected void changePasswordHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgPassword, R.drawable.hint_icon_password,
                R.drawable.hint_icon_password_blue, text);
    }

    @TextChange(R.id.etValidCode)
    protected void changeValidCodeHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgValidCode, R.drawable.hint_icon_valid_code,
                R.drawable.hint_icon_valid_code_blue, text);
    }

    private void changeEditHintIcon(ImageView hintImage, int iconRes, int iconBlueRes, CharSequence text) {
        // Non-empty text selects the blue icon; null or empty text selects the plain one.
        if (text != null && !"".equals(text.toString())) {
            hintImage.setImageResource(iconBlueRes);
        } else {
            hintImage.setImageResource(iconRes);
        }
    }

}

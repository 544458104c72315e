/*
 * Drives the first registration screen: it checks the mobile number, asks the server for an SMS
 * code, runs a 60-step countdown on the request button, and then sends mobile, hashed password and
 * code. Views, strings, the activity and the HTTP service are injected into the fields before any
 * method here runs, and the view handlers only swap hint icons and password visibility. The mobile
 * captured in requestValidCode is shared state that saveBaseInfo's validation compares against.
 * Ids, nicknames and tokens from the server replies go to YihuSharedPrefrence, where the
 * detail-info step reads the user id.
 */
package com.torlelio.doctormobile.task.background;

import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meilishuo.gson.Gson;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.RegBaseInfoActivity;
import com.torlelio.doctormobile.model.RegisterModel;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.EncodeUtils;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 功能：注册第一步，发送手机验证码，请求基础信息数据
 */
@EBean
public class RegBaseInfoTask {

    @RootContext
    protected RegBaseInfoActivity context;
    @ViewById
    protected EditText etMobile;
    @ViewById
    protected EditText etPassword;
    @ViewById
    protected EditText etValidCode;
    @ViewById
    protected ImageView imgMobile;
    @ViewById
    protected ImageView imgPassword;
    @ViewById
    protected ImageView imgValidCode;
    @ViewById
    protected Button btnRequestValidCode;

    @ViewById
    protected ImageView imgEye;
    /**
     * Holds the current mode so that each eye tap flips it; it starts false, matching the hidden
     * password input type.
     */
    private boolean isPasswordVisible = false;

    @Bean
    protected ConsultantService httpConsultantService;

    @StringRes(R.string.error_password_blank)
    protected String ERROR_TIP_PWD_BLANK;
    @StringRes(R.string.error_mobile_invalid)
    protected String ERROR_TIP_MOBILE_INVALID;
    @StringRes(R.string.error_valid_code_blank)
    protected String ERROR_TIP_VALID_CODE_BLANK;
    @StringRes(R.string.error_mobile_changed)
    protected String ERROR_TIP_MOBILE_CHANGED;
    @StringRes(R.string.btn_get_valid_code)
    protected String BTN_STY_GET_VALID_CODE;
    @StringRes(R.string.text_re_fetch)
    protected String TEXT_RE_FETCH;

    /**
     * 注册时，用户输入的手机号
     */
    private String mobile;

    // 手机验证码倒数按钮
    private Handler countdownHandler = new Handler();
    /**
     * Posted on countdownHandler, so each tick runs on the looper of the thread that built this
     * object, one tick per COUNTDOWN_INTERVAL.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdownText();
        }
    };

    /**
     * Milliseconds between ticks; with COUNTDOWN_INIT at 60, a full countdown lasts about 60
     * seconds.
     */
    private int COUNTDOWN_INTERVAL = 1000;
    private int COUNTDOWN_INIT = 60;
    /**
     * Decremented on every tick and reset by startCountdown; the countdown ends once it drops
     * below zero.
     */
    private int countdown = COUNTDOWN_INIT;

    // ========================================密码显示或隐藏============================================================

    @Click(R.id.imgEye)
    protected void passwordEye() {
        // Going from visible to hidden restores the text class with the password variation and the
        // plain eye icon.
        if (isPasswordVisible) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imgEye.setImageResource(R.drawable.hint_icon_eye);
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imgEye.setImageResource(R.drawable.hint_icon_eye_blue);
        }
        // Puts the cursor after the last character once the input type changes, e.g. at index 6
        // for a six-character password.
        etPassword.setSelection(etPassword.getText().toString().length());
        isPasswordVisible = !isPasswordVisible;
    }

    @TextChange(R.id.etMobile)
    protected void changeUserNameHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgMobile, R.drawable.hint_icon_phone, R.drawable.hint_icon_phone_blue, text);
    }

    @TextChange(R.id.etPassword)
    protected void changePasswordHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgPassword, R.drawable.hint_icon_password, R.drawable.hint_icon_password_blue, text);
    }

    @TextChange(R.id.etValidCode)
    protected void changeValidCodeHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgValidCode, R.drawable.hint_icon_valid_code, R.drawable.hint_icon_valid_code_blue, text);
    }

    /**
     * Shows the blue variant whenever the field holds at least one character, and the plain one
     * when the text is empty or null; a single space counts as content.
     */
    private void changeEditHintIcon(ImageView hintImage, int iconRes, int iconBlueRes, CharSequence text) {
        if (text != null && !"".equals(text.toString())) {
            hintImage.setImageResource(iconBlueRes);
        } else {
            hintImage.setImageResource(iconRes);
        }
    }

    // =========================================== 注册数据校验============================================================

    private boolean validBaseInfo() {
        // Checks run in order and stop at the first failure, which raises a single alert: empty
        // password, then a code shorter than 4 characters, then a mobile that differs from the one
        // the code was sent to. If no code was requested yet, mobile is null and the last check
        // passes.
        boolean validFlag = false; // 默认数据校验不通过
        String password = etPassword.getText().toString();
        if (password.length() == 0) {
            UIHelper.croutonAlert(context, ERROR_TIP_PWD_BLANK);
        } else {
            String validCode = etValidCode.getText().toString();
            if (validCode.length() < 4) {
                UIHelper.croutonAlert(context, ERROR_TIP_VALID_CODE_BLANK);
            } else {
                // 验证在手机验证码录入的过程中，是否改变了手机号
                if (mobile != null && !mobile.equals(etMobile.getText().toString())) {
                    UIHelper.croutonAlert(context, ERROR_TIP_MOBILE_CHANGED);
                } else {
                    validFlag = true;
                }
            }
        }
        return validFlag;
    }

    /**
     * Only the trimmed length is checked: ten characters fail with a toast, while any 11 or more
     * characters pass.
     */
    private boolean validCodeValid() {
        boolean validFlag = false; // 默认手机号校验不通过
        String mobile_str = etMobile.getText().toString().trim();
        if (mobile_str.length() < 11) {
            Toast.makeText(context, ERROR_TIP_MOBILE_INVALID, Toast.LENGTH_SHORT).show();
        } else {
            validFlag = true;
        }

        return validFlag;
    }

    // =========================================发送注册验证码联网请求=============================================
    public void requestValidCode() {
        if (validCodeValid()) {
            btnRequestValidCode.setEnabled(false); // 禁用按钮，在请求结果返回后，才重新设置为按钮可用
            btnRequestValidCode.setClickable(false);
            // Stored exactly as typed, untrimmed, so that validBaseInfo can detect a number edited
            // after the code was sent.
            mobile = etMobile.getText().toString();
            // Error and failure re-enable the button at once, while success leaves it disabled
            // until the countdown ends.
            httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
                @Override
                public void onSuccess(JSONObject json) {
                    // Stores any user id and nickname from the reply before the countdown starts.
                    saveRegisterMsg(json.toString());
                    startCountdown();// 获取验证码成功，再开启按钮倒数功能
                }

                @Override
                public void onError(int errorCode, String failDesc, JSONObject errorInfo) {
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

    private void saveRegisterMsg(String msg) {
        // Fields are read only when parsing gave an object with success true and a non-null item.
        // A customerId of 0 or an empty nickname is skipped, so earlier stored values stay.
        RegisterModel registerModel = new Gson().fromJsonWithNoException(msg, RegisterModel.class);
        if (registerModel != null && registerModel.success && registerModel.item != null) {
            // 存储UserId
            if (registerModel.item.customerId != 0) {
                YihuSharedPrefrence.setUserId(context, registerModel.item.customerId);
            }
            // 存储用户名
            if (!TextUtils.isEmpty(registerModel.item.nickname)) {
                YihuSharedPrefrence.setNickname(context, registerModel.item.nickname);
            }
        }
    }

    /**
     * Used both when a request fails and when the countdown runs out; it sets a fixed string
     * resource in place of the countdown label.
     */
    private void enableReRequestValidCode() {
        btnRequestValidCode.setEnabled(true);
        btnRequestValidCode.setClickable(true);
        btnRequestValidCode.setText(R.string.btn_valid_code_count_down);
    }

    protected void updateCountdownText() {
        // Stops ticking once the activity is finishing, so no more button updates are posted for a
        // closing screen.
        if (context.isFinishing()) {
            stopCountdown();
            return;
        }
        StringBuffer sb = new StringBuffer();
        // Shows the value first and then decrements. startCountdown displays "(60)" and leaves 59;
        // the tick that shows "(0)" leaves -1, so the else branch re-enables the button straight
        // away, about 60 seconds after the start.
        sb.append(TEXT_RE_FETCH).append("(").append(countdown--).append(")");
        btnRequestValidCode.setText(sb.toString());
        if (countdown >= 0) {
            countdownHandler.postDelayed(countdownRunnable, COUNTDOWN_INTERVAL);//循环执行
        } else {
            enableReRequestValidCode();
        }
    }

    protected void startCountdown() {
        // Resets to 60, so every successful request restarts the countdown from the top.
        countdown = COUNTDOWN_INIT;
        updateCountdownText();
    }

    protected void stopCountdown() {
        // Removes only the pending ticks; the button keeps its current text and state.
        countdownHandler.removeCallbacks(countdownRunnable);
    }

    // ==============================保存注册基础信息联网请求===================================================================

    public void saveBaseInfo() {
        // Both requests share httpConsultantService, and each one sets its handler just before
        // calling, so the handler in place always belongs to the latest request.
        if (validBaseInfo()) {
            httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
                @Override
                public void onSuccess(JSONObject json) {
                    RegisterModel registerModel = new Gson().fromJsonWithNoException(json.toString(), RegisterModel.class);
                    // Id and token are stored whenever item exists, even when they are 0 or null.
                    // The detail screen opens even when parsing gave nothing.
                    if (registerModel != null && registerModel.item != null) {
                        // 存储customerId
                        YihuSharedPrefrence.setUserId(context, registerModel.item.customerId);
                        // 存储token
                        YihuSharedPrefrence.setToken(context, registerModel.item.token);
                    }
                    context.openRegisterDetailInfoActivity();// 保存注册基础信息成功，跳转到注册更多信息界面
                }

                @Override
                public void onError(int errorCode, String failDesc, JSONObject errorInfo) {
                    // A null or empty description shows no alert.
                    if (failDesc != null && failDesc.length() > 0) {
                        UIHelper.croutonAlert(context, failDesc);
                    }
                }
            });
            // The password is sent as the digest from EncodeUtils.getMD5; mobile and code are sent
            // as typed.
            httpConsultantService.registerBaseInfo(etMobile.getText().toString(),
                    EncodeUtils.getMD5(etPassword.getText().toString()), etValidCode.getText().toString());
        }
    }
}

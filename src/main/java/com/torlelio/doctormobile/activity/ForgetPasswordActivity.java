/*
 * Screen for setting a new password from a mobile number, a verification code and the new
 * password, used both for a forgotten password and for a change. AndroidAnnotations injects the
 * views, the task bean and the extra, then runs init after the views are bound. The two buttons
 * hand their work to ForgetPasswordTask. openLoginActivity is the public completion step, and the
 * isChangePassword extra decides what happens there. Analytics resume and pause calls are paired
 * with the lifecycle, and pending croutons are cleared when the screen is destroyed.
 */
package com.torlelio.doctormobile.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.task.background.ForgetPasswordTask;
import com.torlelio.doctormobile.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {
    @ViewById
    protected EditText etMobile;
    @ViewById
    protected EditText etValidCode;
    @ViewById
    protected EditText etPassword;
    @ViewById
    protected Button btnRequestValidCode;
    @ViewById
    protected Button btnConfirm;

    @Bean
    protected ForgetPasswordTask task;
    /**
     * A primitive extra, so it stays false when the starting intent does not supply it; false
     * means the forgotten-password flow.
     */
    @Extra
    protected boolean isChangePassword;

    @AfterViews
    protected void init() {
        enableBackButton();
        if (isChangePassword) {
            initTitle(R.string.text_change_password);
        } else {
            initTitle(R.string.text_forget_password);
        }
    }

    /**
     * Runs when any of the three fields changes. Confirm is enabled only when all three are
     * non-empty. For example, if the mobile and code fields are filled but the password is empty,
     * the button stays disabled. Only emptiness is checked here.
     */
    @TextChange({R.id.etMobile, R.id.etPassword, R.id.etValidCode})
    protected void onTextChange() {
        if (etMobile.length() > 0 && etPassword.length() > 0 && etValidCode.length() > 0) {
            btnConfirm.setClickable(true);
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
            btnConfirm.setClickable(false);
        }
    }

    @Click(R.id.btnRequestValidCode)
    public void getPassword() {
        // This button is not tied to the field checks, so a code can be requested with any input.
        task.requestValidCode();
    }

    @Click(R.id.btnConfirm)
    public void confirm() {
        task.resetPassword();
    }

    @EditorAction(R.id.etPassword)
    protected void onTextWratcher(TextView v, int actionId, KeyEvent event) {
        // The send key on the password field calls confirm itself, so it does not depend on
        // whether btnConfirm is enabled.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            confirm();
        }
    }

    public void openLoginActivity() {
        // After a change the user stays on this page and sees a notice that finishes the page
        // after a delay. In the forgotten-password case login opens and this page finishes, so
        // Back does not return to it.
        if (isChangePassword) {
           UIHelper.croutonInfoDelayFinish(this,getString(R.string.text_change_password_success));
        } else {
            LoginActivity_.intent(this).start();
            finish();
        }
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

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clears croutons so none are left tied to a destroyed activity.
        UIHelper.clearCrouton();
    }

}

/*
 * Lets the user change their phone number: ChangePhoneTask requests a verification code and saves
 * the mobile, while this activity enables the confirm button only when both the number and code
 * fields have text. updateMobile stores a new number on the cached login user and clears both
 * fields.
 */
package com.torlelio.doctormobile.activity.settings.info;

import android.widget.Button;
import android.widget.EditText;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.settings.info.ChangePhoneTask;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_phone_setting)
public class UserPhoneSettingActivity extends BaseActivity {

    @ViewById
    protected EditText etMobile;
    @ViewById
    protected EditText etValidCode;
    @ViewById
    protected Button btnConfirm;

    protected User user;
    @Bean
    LoginUserManager loginUserManager;

    @Bean
    protected ChangePhoneTask task;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_phone_setting);
        user = loginUserManager.getUser();
    }

    @Click(R.id.btnConfirm)
    protected void confirm() {
        task.saveMobile();
    }


    @Click(R.id.btnRequestValidCode)
    protected void requestValidCode() {
        task.requestValidCode();
    }

    /**
     * Runs on every edit of either field, so clearing both fields in updateMobile disables confirm
     * again.
     */
    @TextChange({R.id.etMobile, R.id.etValidCode})
    protected void onTextChange() {
        if (etMobile.length() > 0 && etValidCode.length() > 0) {
            btnConfirm.setClickable(true);
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setClickable(false);
            btnConfirm.setEnabled(false);
        }
    }

    public void updateMobile(String mobile) {
        user.setMobile(mobile);
        etMobile.setText("");
        etValidCode.setText("");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all pending Crouton messages when the screen is destroyed.
        Crouton.cancelAllCroutons();
    }
}

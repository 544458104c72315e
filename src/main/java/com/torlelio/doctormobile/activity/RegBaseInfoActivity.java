/*
 * Step one of registration. Next is enabled only while mobile, password and validation code are
 * all non-empty. RegBaseInfoTask sends the code request and saves the account, then calls
 * openRegisterDetailInfoActivity. When step two reports RESULT_OK, this screen returns the typed
 * mobile and password to its caller and finishes.
 */
package com.torlelio.doctormobile.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.task.background.RegBaseInfoTask;
import com.torlelio.doctormobile.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * 注册第一步：手机号、短信验证码、密码。RegBaseInfoTask 绑定输入框并发送请求，保存成功后打开第二步；
 * 第二步完成后把 mobile、password 返回给 LoginActivity（10016）直接登录。
 */
@EActivity(R.layout.activity_reg_base_info)
public class RegBaseInfoActivity extends BaseActivity {

    @ViewById
    protected EditText etMobile;
    @ViewById
    protected EditText etPassword;
    @ViewById
    protected EditText etValidCode;
    @ViewById
    protected Button btnNext;

    @Bean
    protected RegBaseInfoTask task;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.title_register);
    }

    @TextChange({R.id.etMobile, R.id.etPassword, R.id.etValidCode})
    protected void onTextChange() {
        // Lengths are not trimmed, so a field holding only spaces counts as filled.
        if (etMobile.length() > 0 && etPassword.length() > 0 && etValidCode.length() > 0) {
            // Enabled and clickable change together, so a disabled button also takes no clicks.
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
        } else {
            btnNext.setEnabled(false);
            btnNext.setClickable(false);
        }
    }

    @Click(R.id.btnRequestValidCode)
    protected void requestValidCode() {
        task.requestValidCode();
    }

    @Click(R.id.btnNext)
    protected void next() {
        MobclickAgent.onEvent(this, "RegisterBaseInfoClickEvent");
        task.saveBaseInfo();
    }

    /**
     * Called by RegBaseInfoTask once the account is created (user id and token are stored).
     */
    public void openRegisterDetailInfoActivity() {
        // Request code 10017 must match onDetailInfoSaved below.
        RegDetailInfoActivity_.intent(this).startForResult(10017);
    }

    /**
     * Step 2 finished: hand the account back to the login screen, which logs in with it.
     */
    @OnActivityResult(10017)
    protected void onDetailInfoSaved(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            // The credentials are read from the fields at return time, not from what the task
            // sent.
            intent.putExtra("mobile", etMobile.getText().toString());
            intent.putExtra("password", etPassword.getText().toString());
            setResult(RESULT_OK, intent);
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
    public void onDestroy() {
        super.onDestroy();
        // Clears the crouton messages UIHelper shows, so none outlive this screen.
        UIHelper.clearCrouton();
    }
}

/*
 * Login screen: the login button is enabled only when both fields are non-empty, and login runs
 * through the injected LoginTask. Links open the forgotten-password and registration screens.
 * Registration is started for a result, and on success its mobile and password fill the fields and
 * login runs at once. A sticky SmackConflictTipEvent received through EventBus shows a dialog that
 * cannot be dismissed by cancelling. Back must be pressed twice within two seconds to leave.
 * openMain and showErrorTip are public for callers outside this class.
 */
package com.torlelio.doctormobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dialog.TipDialog;
import com.torlelio.doctormobile.event.SmackConflictTipEvent;
import com.torlelio.doctormobile.task.background.LoginTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * 登录界面
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity {

    @ViewById
    protected EditText etUserName;
    @ViewById
    protected EditText etPassword;
    @ViewById
    protected Button btnLogin;
    /**
     * Package-private rather than protected, but still injected by AndroidAnnotations.
     */
    @Bean
    LoginTask task;
    @ViewById
    protected RelativeLayout layoutErrorTip;
    @ViewById
    protected TextView tvErrorTip;

    /**
     * Zero makes the first back press always count as a first press, since the current time is far
     * more than 2000 ms past it.
     */
    private long lastBackTime = 0;

    @Click(R.id.btnLogin)
    protected void login() {
        MobclickAgent.onEvent(this, "LoginClickEvent");
        task.login();
    }

    @Click(R.id.tvForgetPassword)
    protected void openForgetPwd() {
        MobclickAgent.onEvent(this, "ForgetClickEvent");
        ForgetPasswordActivity_.intent(this).start();
    }

    @Click(R.id.tvRegister)
    protected void openRegister() {
        MobclickAgent.onEvent(this, "RegisterClickEvent");
        // Request code 10016 is matched by saveNoteName, which receives the registration result.
        RegBaseInfoActivity_.intent(this).startForResult(10016);
    }

    @TextChange({R.id.etUserName, R.id.etPassword})
    protected void onTextChange() {
        if (etUserName.length() > 0 && etPassword.length() > 0) {
            btnLogin.setEnabled(true);
            btnLogin.setClickable(true);
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setClickable(false);
        }
    }

    @EditorAction(R.id.etPassword)
    protected void onTextWratcher(TextView v, int actionId, KeyEvent event) {
        // Unlike the forget-password screen, login reacts to the DONE action, and it calls login
        // directly whatever the button state.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            login();
        }
    }

    public void openMain() {
        MainTabActivity_.intent(this).start();
        // Finishing here means Back from the main screen does not return to login.
        finish();
    }

    @OnActivityResult(10016)
    protected void saveNoteName(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            MobclickAgent.onEvent(this, "RegisterDetailSuccessBeforeLoginEvent");
            // On RESULT_OK the data intent must be present. The two extras fill the fields before
            // login, so the user sees the credentials that are used.
            String mobile = data.getStringExtra("mobile");
            String password = data.getStringExtra("password");
            etUserName.setText(mobile);
            etPassword.setText(password);
            task.login();
        }
    }

    @OnActivityResult(10017)
    protected void reLogin(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Acts only on RESULT_OK and sets no fields, so login uses whatever the fields hold
            // now.
            task.login();
        }
    }

    public void showErrorTip(String message){
        UIHelper.croutonAlert(this, message);
    }

    public void onEventMainThread(SmackConflictTipEvent event) {
        // Removes the sticky copy so it is not delivered again at a later registerSticky.
        EventBus.getDefault().removeStickyEvent(event);
        TipDialog dialog = new TipDialog(this);
        dialog.setTipTitle("温馨提示");
        dialog.setTipContent("您的账号已在其他设备上登录。如非本人操作，请及时修改密码。");
        // With no cancel button and cancelling off, the dialog can be closed only through its own
        // confirm action.
        dialog.setShowCancelButton(false);
        dialog.setCancelable(false);
        dialog.getDialog().show();
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Registered for the whole created lifetime and paired with unregister in onDestroy. Event
        // handlers therefore may run while the screen is paused; a sticky tip posted before this
        // screen existed is delivered at once.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHelper.clearCrouton();
        // Paired with registerSticky in onCreate so the bus holds no reference to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 两秒内再次按返回键才退出
     */
    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Example: a press at time t shows the toast and stores t. A press at t+1500 finishes the
        // activity. A press at t+2500 shows the toast again and stores the new time. A gap of
        // exactly 2000 ms finishes, because the test is strictly greater.
        if (current - lastBackTime > 2000) {
            Toast.makeText(LoginActivity.this, R.string.tip_backpressed_info, Toast.LENGTH_SHORT).show();
            lastBackTime = current;
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can measure the time spent on this page.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}

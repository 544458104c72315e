/*
 * Settings screen for the logged-in user. On view setup it reads the User from LoginUserManager
 * once and keeps it in a field that both the push toggle and the mobile label read. Row clicks
 * open the phone, password and about screens. The push row sends the flipped push flag to the
 * server and moves the toggle only after a successful reply. Logout tears down the session before
 * opening the login screen.
 */
package com.torlelio.doctormobile.activity.settings;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.activity.ForgetPasswordActivity_;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.settings.info.UserPhoneSettingActivity_;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.event.LogoutEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.service.logic.UserService;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @Bean
    UserService logicUserService;
    @Bean
    ConsultantService httpConsultantService;
    @Bean
    LoginUserManager loginUserManager;
    @ViewById(R.id.debug_mode)
    View debugView;
    @ViewById(R.id.debug_switch)
    ToggleButton debugSwitch;
    @ViewById
    ToggleButton togglePushSwitch;
    @ViewById
    TextView tvMobile;
    private User user;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_setting);
        user = loginUserManager.getUser();
        tvMobile.setText(user.getMobile());
        // A pushSwitch of 0 shows the toggle checked; any other value shows it unchecked.
        togglePushSwitch.setChecked(user.getPushSwitch() == 0);
        setDebug();
    }

    @Click(R.id.rl_user_phone)
    public void openChangePhoneNum() {
        UserPhoneSettingActivity_.intent(this).start();
    }

    @Click(R.id.rl_change_pwd)
    public void changePassword(){
        ForgetPasswordActivity_.intent(this).isChangePassword(true).start();
    }

    @Click(R.id.rl_about_us)
    protected void openAboutYiHu() {
        AboutActivity_.intent(this).start();
    }

    @Click(R.id.btn_logout)
    protected void logout() {
        // Posts the event, clears the user in both services, drops cookies and closes the XMPP
        // connection before the login screen starts; finish removes this screen from the back
        // stack.
        EventBus.getDefault().post(new LogoutEvent());
        logicUserService.logout();
        loginUserManager.logout();
        ApplicationContext.clearCookie();
        XmppConnection.closeConnection();
        LoginActivity_.intent(this).start();
        this.finish();
    }

    @Click(R.id.rl_push_message)
    protected void switchPushMessage(){
        // The handler is set on the shared service bean before the request is sent, so the reply
        // to this call reaches it.
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject json) {
                // Flips only after the server accepts: pushSwitch 0 sends 1, and on success the
                // user holds 1 and the toggle turns unchecked.
                user.setPushSwitch(1 - user.getPushSwitch());
                togglePushSwitch.setChecked(user.getPushSwitch() == 0);
            }

            @Override
            public void onNetFailure() {

            }
        });
        httpConsultantService.savePushSwitch(1 - user.getPushSwitch());
    }

    private void setDebug() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the mobile from the held User on every return to the foreground, so a change to
        // that object while hidden is shown.
        tvMobile.setText(user.getMobile());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

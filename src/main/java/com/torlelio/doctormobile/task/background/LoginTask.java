/*
 * Checks the login form and sends the user name with the MD5 of the password to the consultant
 * service. When a reply parses, the user id and token are stored. An errorCode of 0 then saves the
 * password as auth code, reconnects to XMPP and opens the main screen, while EC_REG_NOT_FINISH
 * opens the registration-detail screen; on a request error the server's description is shown. The
 * XMPP step closes and reopens the connection and swaps the message interceptor and listener held
 * in static ApplicationContext fields, then logs in on a background thread. Two text-change
 * handlers switch the field icons to blue variants while the fields hold text.
 */
package com.torlelio.doctormobile.task.background;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meilishuo.gson.Gson;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.ErrorCode;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.LoginActivity;
import com.torlelio.doctormobile.activity.RegDetailInfoActivity_;
import com.torlelio.doctormobile.asmack.listener.MessageInterceptor;
import com.torlelio.doctormobile.asmack.listener.MessageListener;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.asmack.service.XmppService;
import com.torlelio.doctormobile.model.LoginModel;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.service.logic.DeviceService;
import com.torlelio.doctormobile.service.logic.UserService;
import com.torlelio.doctormobile.util.EncodeUtils;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

@EBean
public class LoginTask {

    @RootContext
    protected LoginActivity context;

    @Bean
    protected UserService logicUserService;

    @Bean
    protected ConsultantService httpConsultantService;

    @Bean
    DeviceService deviceService;

    @ViewById
    protected EditText etUserName;

    @ViewById
    protected EditText etPassword;

    @ViewById
    protected ImageView imgUserName;

    @ViewById
    protected ImageView imgPassword;

    @StringRes(R.string.error_username_blank)
    protected String ERROR_TIP_USER_BLANK;

    @StringRes(R.string.error_password_blank)
    protected String ERROR_TIP_PWD_BLANK;

    /**
     * Both checks use trimmed text, so a password of only spaces counts as blank; the user name is
     * checked first, so with both fields empty only the user-name toast appears.
     */
    public void login() {
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(context, ERROR_TIP_USER_BLANK, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, ERROR_TIP_PWD_BLANK, Toast.LENGTH_SHORT).show();
        } else {
            httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
                @Override
                public void onSuccess(JSONObject json) {
                    // A null parse result or a missing mItem ends the callback with no UI change.
                    LoginModel base = new Gson().fromJsonWithNoException(
                            json.toString(), LoginModel.class);
                    if(base!=null&&base.mItem!=null){
                        // Id and token are stored for every parsed item before errorCode is looked
                        // at, so they are saved even for EC_REG_NOT_FINISH; any other non-zero
                        // code produces no UI response.
                        saveUIDAndToken(base.mItem);
                        if(base.mItem.errorCode==0){
                            successUpdateUi(base.mItem.id);
                        }else if(base.mItem.errorCode== ErrorCode.EC_REG_NOT_FINISH){
                            // 10017 is the request code the activity gets back with the result of
                            // the registration screen.
                            RegDetailInfoActivity_.intent(context).startForResult(10017);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String failDesc, JSONObject json) {
                    failUpdateUi(failDesc);
                }
            });
            // Only the MD5 of the trimmed password is sent; the field keeps the plain text, which
            // saveAuthCode reads later.
            httpConsultantService.login(userName, EncodeUtils.getMD5(password));
        }
    }

    @UiThread
    protected void successUpdateUi(int userId) {
        // The auth code is saved first because the login thread started in loginXmpp reads it
        // through findAuthCode. openMain runs once that login has been started, without waiting
        // for it to finish.
        saveAuthCode(userId);
        loginXmpp(userId);
        context.openMain();
    }

    @UiThread
    protected void failUpdateUi(String failDesc) {
        context.showErrorTip(failDesc);
    }

    /**
     * Reads the password field again at success time and stores its trimmed content.
     */
    private void saveAuthCode(int userId) {
        logicUserService.saveAuthCode(userId, etPassword.getText().toString().trim());
    }

    private void saveUIDAndToken(LoginModel.LoginItem item) {
        YihuSharedPrefrence.setUserId(context, item.id);
        YihuSharedPrefrence.setToken(context, item.token);
    }
    /**
     * 登录XMPP服务器
     */
    private void loginXmpp(int userId) {
        //手动登录标志位
        deviceService.setLoginXmppManually(true);
        //清空拦截器和监听器
        clearInterceptorAndListener();

        // Closing before autoConnect means the getConnection calls below attach the new
        // interceptor and listener to the reconnected connection.
        XmppConnection.closeConnection();
        XmppConnection.autoConnect();

        //重新初始化拦截器和监听器
        initInterceptorAndListener();

        // For example, userId 42 gives the account "1_42".
        final String account = "1_" + userId;
        // The login call runs off the UI thread, because successUpdateUi runs on it; the status
        // flag is set only when login returns true, and a false result leaves it untouched.
        new Thread() {
            public void run() {
                if (XmppService.login(account, logicUserService.findAuthCode())) {
                    logicUserService.setXmppLoginStatus(true);
                }
            }
        }.start();
    }
    /**
     * 初始化拦截器和监听器
     */
    public void initInterceptorAndListener() {
        // The new instances overwrite the static ones, so clearInterceptorAndListener must run
        // first or the old instances are never removed; both are filtered to Message packets only.
        ApplicationContext.mMessageInterceptor = new MessageInterceptor();
        ApplicationContext.mMessageListener = new MessageListener();
        XmppConnection.getConnection().addPacketInterceptor(ApplicationContext.mMessageInterceptor, new PacketTypeFilter(Message.class));
        XmppConnection.getConnection().addPacketListener(ApplicationContext.mMessageListener, new PacketTypeFilter(Message.class));
    }
    /**
     * 清空拦截器和监听器
     */
    public void clearInterceptorAndListener() {
        // The null checks cover the first login, when no interceptor or listener has been created
        // yet.
        if (ApplicationContext.mMessageInterceptor != null) {
            XmppConnection.getConnection().removePacketInterceptor(ApplicationContext.mMessageInterceptor);
        }
        if (ApplicationContext.mMessageListener != null) {
            XmppConnection.getConnection().removePacketListener(ApplicationContext.mMessageListener);
        }
    }

    @TextChange(R.id.etUserName)
    protected void changeUserNameHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgUserName, R.drawable.hint_icon_username, R.drawable.hint_icon_username_blue, text);
    }

    @TextChange(R.id.etPassword)
    protected void changePasswordHintIcon(TextView tv, CharSequence text) {
        changeEditHintIcon(imgPassword, R.drawable.hint_icon_password, R.drawable.hint_icon_password_blue, text);
    }

    private void changeEditHintIcon(ImageView hintImage, int iconRes, int iconBlueRes, CharSequence text) {
        // Null or empty text shows the plain icon; any character, including a space, shows the
        // blue one.
        if (text == null || "".equals(text.toString())) {
            hintImage.setImageResource(iconRes);
        } else {
            hintImage.setImageResource(iconBlueRes);
        }
    }

}

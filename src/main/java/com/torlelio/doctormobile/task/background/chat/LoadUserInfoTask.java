package com.torlelio.doctormobile.task.background.chat;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.torlelio.doctormobile.asmack.service.XmppService;
import com.torlelio.doctormobile.event.UserInfoLoadedEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Loads the logged-in doctor's profile after login and keeps it as the app's user (the "user"
 * preference read by every other screen), then posts UserInfoLoadedEvent, which starts the
 * contact sync and opens the local database of that user; then XMPP presence goes out, so that
 * messages written while the doctor was offline arrive into that database.
 */
@EBean
public class LoadUserInfoTask {

    @RootContext
    protected Activity context;

    @Bean
    protected LoginUserManager userManager;

    @Bean
    protected ConsultantService consultantService;

    /**
     * The certification banner. It lives in the chat tab's layout, so it is null when the root
     * activity's own layout lacks it.
     */
    @ViewById
    protected RelativeLayout layoutCert;

    public void loadInfo() {
        consultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                User user = new User();
                user.fromWebJSON(json.optJSONObject("item"));
                onUserLoaded(userManager.reset(user));
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                super.onError(errorCode, failDesc, response);
                onLoadFailed();
            }

            @Override
            public void onNetFailure() {
                onLoadFailed();
            }
        });
        consultantService.getUserInfo();
    }

    protected void onUserLoaded(User user) {
        if (layoutCert != null) {
            layoutCert.setVisibility(user.getIsVerified() == 0 ? View.VISIBLE : View.GONE);
        }
        EventBus.getDefault().post(new UserInfoLoadedEvent(user));
        XmppService.available();
    }

    /**
     * Without the server the profile stored at the last load is used, so the main screen still
     * opens; with none stored nothing is posted.
     */
    protected void onLoadFailed() {
        User stored = userManager.getUser();
        if (stored != null) {
            onUserLoaded(stored);
        }
    }
}

/*
 * Help screen with links that open the feature introduction and question pages in the in-app
 * browser, plus an entry into the feedback SDK. init caches the logged-in user, and openFeedback
 * sends that user's nickname as the contact attached to feedback.
 */
package com.torlelio.doctormobile.activity.settings;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.activity.WebBrowserActivity_;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_help_and_feedback)
public class HelpAndFeedbackActivity extends BaseActivity {
    @StringRes(R.string.title_help_feedback)
    protected String TITLE_FEEDBACK;
    @Bean
    protected LoginUserManager loginUserManager;
    /**
     * Set in init. openFeedback reads its nickname, so it must be loaded before the feedback row
     * is clicked.
     */
    private User user;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(TITLE_FEEDBACK);

        user = loginUserManager.getUser();
    }

    @Click(R.id.layout_function_introduction)
    protected void openFunctionIntroduction() {
        WebBrowserActivity_.intent(this).url(getString(R.string.url_function)).start();
    }

    @Click(R.id.layout_question)
    protected void openQuestion() {
        WebBrowserActivity_.intent(this).url(getString(R.string.url_question)).start();
    }

    @Click(R.id.layout_feedback)
    protected void openFeedback() {
        final FeedbackAgent agent = new FeedbackAgent(this);
        UserInfo userInfo = new UserInfo();
        Map<String, String> contacts = new HashMap<>();
        // The nickname is the only contact entry and is stored under the plain key.
        contacts.put("plain", user.getNickName());
        userInfo.setContact(contacts);
        // The user info is set on the agent before the feedback screen starts, so that screen
        // starts with the contact already attached.
        agent.setUserInfo(userInfo);
        agent.startFeedbackActivity();
        agent.removeWelcomeInfo();
        // updateUserInfo runs on a separate thread so the click handler returns at once. The agent
        // is final so the Runnable can capture it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                agent.updateUserInfo();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session statistics hook, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

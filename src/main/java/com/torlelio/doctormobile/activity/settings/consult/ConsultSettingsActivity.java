/*
 * Shows a summary of the consultation settings (fee, reply time limit and question limit, plus
 * pause-service and first-free switches) and opens a screen for each limit. It first renders from
 * the user stored by LoginUserManager, then asks UserInfoTask to reload. An UpdateUserInfoEvent
 * saves the fresh user and renders everything again. Set*Event handlers update one text and the
 * matching field of the cached user. Because registration lasts from onCreate to onDestroy, events
 * posted while a sub-screen is in front still reach this screen.
 */
package com.torlelio.doctormobile.activity.settings.consult;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetConsultFeeEvent;
import com.torlelio.doctormobile.event.SetQuestionLimitEvent;
import com.torlelio.doctormobile.event.SetTimeLimitEvent;
import com.torlelio.doctormobile.event.UpdateUserInfoEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.settings.consult.FirstFreeServiceTask;
import com.torlelio.doctormobile.task.background.settings.consult.PauseServiceTask;
import com.torlelio.doctormobile.task.background.settings.info.UserInfoTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_consult_settings)
public class ConsultSettingsActivity extends BaseActivity {

    @ViewById
    protected TextView tvFee;

    @ViewById
    protected TextView tvTimeLimit;

    @ViewById
    protected TextView tvQuestionLimit;

    @ViewById
    protected ToggleButton toggleFirstFree;

    @ViewById
    protected ToggleButton togglePauseService;

    @StringRes(R.string.text_free)
    protected String TEXT_FREE;
    @StringRes(R.string.text_fee_unit)
    protected String TEXT_FEE_UNIT;
    @StringRes(R.string.text_time_limit_unit)
    protected String TEXT_TIME_LIMIT_UNIT;
    @StringRes(R.string.text_question_limit_unit)
    protected String TEXT_QUESTION_LIMIT_UNIT;
    @StringRes(R.string.text_unlimited)
    protected String TEXT_UNLIMITED;

    @Bean
    protected LoginUserManager loginUserManager;

    @Bean
    protected UserInfoTask userInfoTask;
    @Bean
    FirstFreeServiceTask firstFreeTask;
    @Bean
    PauseServiceTask pauseServiceTask;

    /**
     * Cached copy that the toggle handlers read and the event handlers write. Each initView
     * replaces it.
     */
    protected User user;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_consult_settings);
        initView();
        // Called after initView, so stored values show at once and the reload's
        // UpdateUserInfoEvent repaints them.
        userInfoTask.loadUserInfo();
    }

    private void initView() {
        // Reassigns user, so everything below and any later toggle tap work on the newly loaded
        // object.
        user = loginUserManager.loadUser();
        setFeeTextView(user.getFee());
        setTimeLimitTextView(user.getTimeLimit());
        setQuestionLimitTextView(user.getQuestionLimit());
        setPauseServiceSwitch(user.getPauseSwitch());
        setFirstFreeSwitch(user.getFirstFreeSwitch());
    }

    @Click(R.id.btnFeeSetting)
    protected void openFeeSetting() {
        ConsultFeeActivity_.intent(this).start();
    }

    @Click(R.id.btnTimeLimitSetting)
    protected void openTimeLimitSetting() {
        ConsultTimeLimitActivity_.intent(this).start();
    }

    @Click(R.id.btnQuestionLimitSetting)
    protected void openQuestionLimitSetting() {
        ConsultQuestionLimitActivity_.intent(this).start();
    }

    // Switch values are 0/1; request the opposite of the current state.
    @Click(R.id.btnPauseService)
    protected void setPauseService() {
        // Nothing here changes user. The cached value changes only through updatePauseSwitch or a
        // reload, so a second tap before then sends the same request again.
        pauseServiceTask.pauseService(1 - user.getPauseSwitch());
    }

    @Click(R.id.btnFirstFree)
    protected void setFirstFree() {
        // Same rule as above: 0 requests 1 and 1 requests 0, based on the cached value.
        firstFreeTask.setFirstFree(1 - user.getFirstFreeSwitch());
    }

    /**
     * Saves first because initView reads the user back through loadUser.
     */
    public void onEventMainThread(UpdateUserInfoEvent userEvent) {
        loginUserManager.save(userEvent.getUser());
        initView();
    }

    private void setFeeTextView(double fee) {
        String feeText;
        // Example: 0 shows the free text. 50 shows "50.0" followed by the unit, since the
        // parameter is a double.
        if (fee == 0) {
            feeText = TEXT_FREE;
        } else {
            feeText = fee + TEXT_FEE_UNIT;
        }
        tvFee.setText(feeText);
    }

    private void setTimeLimitTextView(int timeLimit) {
        // Unlike fee and question limit, 0 gets no special text.
        tvTimeLimit.setText(timeLimit + TEXT_TIME_LIMIT_UNIT);
    }

    private void setQuestionLimitTextView(int questionLimit) {
        String questionLimitText;
        // 0 means unlimited, matching the 0 preset on the question limit screen.
        if (questionLimit == 0) {
            questionLimitText = TEXT_UNLIMITED;
        } else {
            questionLimitText = questionLimit + TEXT_QUESTION_LIMIT_UNIT;
        }
        tvQuestionLimit.setText(questionLimitText);
    }

    private void setFirstFreeSwitch(int firstFreeSwitch) {
        // Only exactly 1 checks the toggle; any other value unchecks it.
        toggleFirstFree.setChecked(firstFreeSwitch == 1);
    }

    private void setPauseServiceSwitch(int pauseSwitch) {
        togglePauseService.setChecked(pauseSwitch == 1);
    }

    /**
     * Keeps the toggle and the cached user in step, so the next tap requests the opposite of this
     * value.
     */
    public void updateFirstSwitch(int firstFreeSwitch) {
        setFirstFreeSwitch(firstFreeSwitch);
        user.setFirstFreeSwitch(firstFreeSwitch);
    }

    public void updatePauseSwitch(int pauseSwitch) {
        setPauseServiceSwitch(pauseSwitch);
        user.setPauseSwitch(pauseSwitch);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates only the text and the cached user. Nothing is saved through loginUserManager here.
     */
    public void onEventMainThread(SetConsultFeeEvent setConsultFeeEvent) {
        setFeeTextView(setConsultFeeEvent.getFee());
        user.setFee(setConsultFeeEvent.getFee());
    }

    public void onEventMainThread(SetTimeLimitEvent setTimeLimitEvent) {
        setTimeLimitTextView(setTimeLimitEvent.getTimeLimit());
        user.setTimeLimit(setTimeLimitEvent.getTimeLimit());
    }

    public void onEventMainThread(SetQuestionLimitEvent setQuestionLimitEvent) {
        setQuestionLimitTextView(setQuestionLimitEvent.getQuestionLimit());
        user.setQuestionLimit(setQuestionLimitEvent.getQuestionLimit());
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
}

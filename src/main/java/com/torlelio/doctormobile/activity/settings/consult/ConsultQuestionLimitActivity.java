/*
 * Lets the logged-in user choose how many questions a consultation allows, from four preset
 * buttons or a custom-limit screen. On view setup it reads the cached user and checks the button
 * whose preset equals the current limit. Otherwise it shows the limit as custom text and keeps it
 * to pass to the custom screen. A preset tap goes to ConsultQuestionLimitTask, and the screen
 * finishes when a SetQuestionLimitEvent arrives on the main thread.
 */
package com.torlelio.doctormobile.activity.settings.consult;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetQuestionLimitEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.settings.consult.ConsultQuestionLimitTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_consult_question)
public class ConsultQuestionLimitActivity extends BaseActivity {

    @Bean
    protected LoginUserManager loginUserManager;

    @ViewById
    protected TextView tvCustomLimit;

    @StringRes(R.string.text_question_limit_unit)
    protected String TEXT_QUESTION_LIMIT_UNIT;
    @StringRes(R.string.text_unlimited)
    protected String TEXT_UNLIMITED;

    private User user;

    /**
     * Remains 0 when the current limit is one of the presets.
     */
    private int limitExtra = 0;
    /**
     * ids[i] is the button for limits[i], so the two arrays must stay the same length and order.
     */
    private int[] ids = new int[]{R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnForth};
    /**
     * 0 is a preset here, and the summary screen shows 0 as unlimited.
     */
    private int[] limits = new int[]{0, 10, 20, 50};

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_question_limit);
        initData();
        initView();
    }

    @Bean
    ConsultQuestionLimitTask task;

    // Each button's tag holds its index into limits.
    @Click({R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnForth})
    public void selectFee(View view) {
        // The tag must parse to an integer from 0 to 3. Otherwise the parse or the array lookup
        // throws.
        int index = Integer.parseInt((String) view.getTag());
        task.saveQuestionLimit(limits[index]);
    }

    private void initData() {
        user = loginUserManager.getUser();
    }

    /**
     * Example: a limit of 20 matches limits[2] and checks btnThird. A limit of 30 matches nothing,
     * so 30 and the unit appear as custom text and limitExtra becomes 30.
     */
    private void initView() {
        for (int i = 0; i < limits.length; i++) {
            if (limits[i] == user.getQuestionLimit()) {
                int buttonId = ids[i];
                ImageButton btn = ((ImageButton) findViewById(buttonId));
                btn.setImageResource(R.drawable.icon_checkbox_on);
                return;
            }
        }

        // Not one of the preset limits: show it as a custom limit.
        tvCustomLimit.setText(user.getQuestionLimit() + TEXT_QUESTION_LIMIT_UNIT);
        limitExtra = user.getQuestionLimit();
    }

    @Click(R.id.btnCustomLimit)
    protected void openCustomQuestionLimit() {
        // Passes 0 when a preset is the current choice.
        CustomQuestionLimitActivity_.intent(this).limit(limitExtra).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole lifetime, so a result that arrives while the screen is paused
        // still closes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any SetQuestionLimitEvent finishes the screen, not only one caused by a tap here.
     */
    public void onEventMainThread(SetQuestionLimitEvent setQuestionLimitEvent) {
        finish();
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

/*
 * Lets the logged-in user choose a consultation time limit from three preset buttons. On view
 * setup it checks the button whose preset equals the cached user's limit. A tap sends that preset
 * to ConsultTimeLimitTask, and the screen finishes when a SetTimeLimitEvent arrives on the main
 * thread.
 */
package com.torlelio.doctormobile.activity.settings.consult;

import android.view.View;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetTimeLimitEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.settings.consult.ConsultTimeLimitTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_consult_time)
public class ConsultTimeLimitActivity extends BaseActivity {

    @Bean
    protected LoginUserManager loginUserManager;

    private User user;

    /**
     * ids[i] is the button for limits[i], so the order must match.
     */
    private int[] ids = new int[]{R.id.btnFirst, R.id.btnSecond, R.id.btnThird};
    /**
     * There is no custom option here, so a stored limit other than 12, 24 or 48 leaves every
     * button unchecked.
     */
    private int[] limits = new int[]{12, 24, 48};

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.set_consult_time);
        initData();
        initView();
    }

    @Bean
    ConsultTimeLimitTask task;

    private void initData() {
        user = loginUserManager.getUser();
    }

    private void initView() {
        for (int i = 0; i < limits.length; i++) {
            // Example: a limit of 24 matches limits[1] and checks btnSecond.
            if (limits[i] == user.getTimeLimit()) {
                int buttonId = ids[i];
                ImageButton btn = ((ImageButton) findViewById(buttonId));
                btn.setImageResource(R.drawable.icon_checkbox_on);
                break;
            }
        }
    }

    // Each button's tag holds its index into limits.
    @Click({R.id.btnFirst, R.id.btnSecond, R.id.btnThird})
    public void selectTimeLimit(View view) {
        // The tag must parse to 0, 1 or 2. Anything else throws here or at the array lookup.
        int index = Integer.parseInt((String) view.getTag());
        task.saveTimeLimit(limits[index]);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the sibling screens, this one is registered only between onStart and onStop. A
        // SetTimeLimitEvent posted while it is stopped is not delivered and does not finish it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any SetTimeLimitEvent received while registered closes this screen.
     */
    public void onEventMainThread(SetTimeLimitEvent setTimeLimitEvent) {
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

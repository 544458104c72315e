/*
 * Lets the logged-in user choose a consultation fee from five preset buttons or open a custom-fee
 * screen. On view setup it reads the cached user and checks the button whose preset equals the
 * current fee. If no preset matches, it shows the fee as custom text and keeps it for the custom
 * screen. A preset tap hands the value to ConsultFeeSettingTask, and the screen stays open until a
 * SetConsultFeeEvent reaches it on the main thread, which finishes it.
 */
package com.torlelio.doctormobile.activity.settings.consult;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetConsultFeeEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.settings.consult.ConsultFeeSettingTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_consult_fee)
public class ConsultFeeActivity extends BaseActivity {

    @ViewById
    protected TextView tvCustomFee;

    @StringRes(R.string.text_fee_unit)
    protected String TEXT_FEE_UNIT;

    @Bean
    protected LoginUserManager loginUserManager;

    @Bean
    protected ConsultFeeSettingTask task;

    protected User user;

    /**
     * Stays 0 whenever the current fee matches a preset, so the custom screen then opens with 0
     * rather than that preset.
     */
    private double feeExtra = 0;
    /**
     * ids[i] is the button for fees[i], so both arrays must keep the same length and order.
     */
    private int[] ids = new int[]{R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnForth, R.id.btnFifth};
    private int[] fees = new int[]{0, 50, 100, 200, 300};

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.text_consult_fee);
        initData();
        initView();
    }

    // Each button's tag holds its index into fees.
    @Click({R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnForth, R.id.btnFifth})
    public void selectFee(View view) {
        // The tag must be a String holding an integer from 0 to 4. A non-numeric tag throws
        // NumberFormatException, and a larger index throws ArrayIndexOutOfBoundsException.
        int index = Integer.parseInt((String) view.getTag());
        task.saveConsultFee(fees[index]);
    }

    private void initData() {
        user = loginUserManager.getUser();
    }

    /**
     * Example: a fee of 100 matches fees[2], so btnThird is checked and the method returns. A fee
     * of 150 matches nothing and falls through to the custom text.
     */
    private void initView() {
        for (int i = 0; i < fees.length; i++) {
            if (fees[i] == user.getFee()) {
                int buttonId = ids[i];
                ImageButton btn = ((ImageButton) findViewById(buttonId));
                btn.setImageResource(R.drawable.icon_checkbox_on);
                return;
            }
        }

        // Not one of the preset fees: show it as a custom fee.
        tvCustomFee.setText(user.getFee() + TEXT_FEE_UNIT);
        feeExtra = user.getFee();
    }


    @Click(R.id.btnCustomFee)
    public void openCustomSetting() {
        // Sends the remembered custom fee, or 0 when a preset is selected.
        CustomFeeActivity_.intent(this).currentFee(feeExtra).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from creation to destruction, so a result that arrives while the screen is
        // paused still finishes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any SetConsultFeeEvent closes this screen, whichever screen caused it.
     */
    public void onEventMainThread(SetConsultFeeEvent setConsultFeeEvent) {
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

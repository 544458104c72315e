/*
 * Same flow as the price screen, but for the call time limit, with five presets. A tapped preset
 * goes to PhoneTask.savePhoneTimeLimit. The screen closes only when a SavePhoneTimeLimitEvent
 * arrives on the EventBus, and the value is returned as the "timeLimit" result extra. The activity
 * is subscribed between onCreate and onDestroy.
 */
package com.torlelio.doctormobile.activity.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SavePhoneTimeLimitEvent;
import com.torlelio.doctormobile.task.background.phone.PhoneTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 *  通话时长信息设置
 **/

@EActivity(R.layout.activity_set_phone_time_limit)
public class SetPhoneTimeLimitActivity extends BaseActivity {

    @ViewById
    TextView tvCustomFee;
    /**
     * Current limit passed in by the caller, matched against fees to mark the preset.
     */
    @Extra
    int timeLimit;

    /**
     * Despite its name, this holds the time unit text, which is appended to a custom limit.
     */
    @StringRes(R.string.text_time_unit)
    protected String TEXT_FEE_UNIT;

    @Bean
    PhoneTask phoneTask;
    /**
     * Parallel to fees: button ids[i] means fees[i] minutes-units, so both arrays need equal
     * length and matching order.
     */
    private int[] ids = new int[]{R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnForth, R.id.btnFifth};
    private int[] fees = new int[]{5, 10, 15, 20, 30};

    @AfterViews
    public void init(){
        enableBackButton();
        initTitle(R.string.title_phone_time_long_setting);
        initView();
    }

    @Click({R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnForth, R.id.btnFifth})
    public void selectFee(View v){
        // The tag is parsed as an index into fees: tag "4" saves 30. A tag outside 0–4 would
        // overrun the array.
        int index = Integer.parseInt((String)v.getTag());
        phoneTask.savePhoneTimeLimit(fees[index]);
    }

    private void initView(){


        // A limit of 15 checks btnThird and returns. A limit matching no preset, such as 25, skips
        // every button and is written into tvCustomFee with the unit.
        for (int i = 0; i < fees.length; i++) {
            if (fees[i] == timeLimit){
                int resId = ids[i];
                ImageButton imageButton = (ImageButton)findViewById(resId);
                imageButton.setImageResource(R.drawable.icon_checkbox_on);
                return;
            }
        }
        tvCustomFee.setText(timeLimit + TEXT_FEE_UNIT);

    }

    @Click(R.id.layoutCustomSetting)
    public void openCustomSetting(){
        // The current limit is handed to the custom screen as its starting value.
        CustomPhoneTimeLimitActivity_.intent(this).currentFee(timeLimit).start();

    }

    /**
     * Delivered on the main thread. It keeps the saved limit, returns it as "timeLimit" with
     * RESULT_OK and finishes.
     */
    public void onEventMainThread(SavePhoneTimeLimitEvent event){
        timeLimit = event.getTimeLimit();
        Intent data = new Intent();
        data.putExtra("timeLimit", timeLimit);
        setResult(Activity.RESULT_OK, data);
        finish();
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

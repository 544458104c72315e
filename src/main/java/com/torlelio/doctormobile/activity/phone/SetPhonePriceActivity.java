/*
 * Lets the user choose a call fee from six preset amounts or open a custom-fee screen, and marks
 * the current fee when the screen opens. Tapping a preset only passes the amount to
 * PhoneTask.savePhonePrice. The screen closes when a SavePhonePriceEvent comes back on the
 * EventBus, and the saved price is returned to the caller as the "price" result extra. The
 * activity is registered on the bus from onCreate until onDestroy, so the event can arrive at any
 * point in that span.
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
import com.torlelio.doctormobile.event.SavePhonePriceEvent;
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
 * 通话费用设置
 **/
@EActivity(R.layout.activity_set_visit_price)
public class SetPhonePriceActivity extends BaseActivity {

    /**
     * ids and fees are parallel arrays: the button ids[i] stands for the amount fees[i], so both
     * must keep the same length and order.
     */
    private  int[] ids = new int[]{R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnForth, R.id.btnFifth, R.id.btnSixth};
    private int[] fees = new int[]{50, 100, 200, 300, 500, 600};

    /**
     * Fee passed in by the caller; initView compares it against fees to decide which preset is
     * checked.
     */
    @Extra
    int price;

    @ViewById
    TextView tvCustomSetting;
    @ViewById
    TextView tvCustomFee;

    @StringRes(R.string.text_fee_unit)
    protected String TEXT_FEE_UNIT;

    @Bean
    PhoneTask phoneTask;

    @AfterViews
    public void init(){
        enableBackButton();
        initTitle(R.string.title_phone_price_setting);
        tvCustomSetting.setText(R.string.label_custom_phone_fee);
        initView();
    }

    @Click({R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnForth, R.id.btnFifth,R.id.btnSixth})
    public void selectFee(View v){
        // Each button's tag must be a numeric string indexing fees: tag "2" saves 200, and a
        // missing or non-numeric tag throws here.
        int index = Integer.parseInt((String)v.getTag());
        // No local state changes here; price and the activity result are set only when the save
        // event arrives.
        phoneTask.savePhonePrice(fees[index]);
    }

    private void initView(){


        // For a price of 300 the loop stops at i = 3, checks btnForth and returns, leaving the
        // custom label untouched. Only a price that matches no preset, such as 80, falls through
        // and shows "80" followed by the unit text.
        for (int i = 0; i < fees.length; i++) {
            if (fees[i] == price){
                int resId = ids[i];
                ImageButton imageButton = (ImageButton)findViewById(resId);
                imageButton.setImageResource(R.drawable.icon_checkbox_on);
                return;
            }
        }
        tvCustomFee.setText(price + TEXT_FEE_UNIT);

    }

    @Click(R.id.layoutCustomSetting)
    public void openCustomSetting(){
        // The custom screen receives the current fee; this class does not handle a result from it.
        CustomPhonePriceActivity_.intent(this).currentFee(price).start();

    }

    /**
     * Receives every SavePhonePriceEvent posted while registered, on the main thread. It stores
     * the new price, returns it under "price" with RESULT_OK and closes the screen.
     */
    public void onEventMainThread(SavePhonePriceEvent event){
        price = event.getPrice();
        Intent data = new Intent();
        data.putExtra("price", price);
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

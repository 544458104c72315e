/*
 * Lets the user choose a consultation price for one customer from two preset fees or a custom
 * amount. On start the passed-in price is matched against the preset fees to check one of two
 * image buttons; if nothing matches, it is shown as a whole number with the unit text. Tapping a
 * preset row saves that fee through PatientDetailTask, and the custom row opens
 * CustomPriceInputActivity with the current price. The activity stays on the EventBus from
 * creation to destruction and finishes when a SetPatientCustomPriceEvent arrives.
 */
package com.torlelio.doctormobile.activity.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetPatientCustomPriceEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.task.background.customer.PatientDetailTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_patient_cutom_price)
public class CustomPriceActivity extends BaseActivity {

    /**
     * Parallel to fees by index: the checkbox for fees[i] is ids[i].
     */
    private int[] ids = { R.id.btnFirst, R.id.btnSecond };
    /**
     * The detail screen shows 0 as free and -1 as no custom price, so btnFirst marks free and
     * btnSecond marks no custom price.
     */
    private double[] fees = { 0, -1 };
    @ViewById protected TextView tvCustomFee;
    @StringRes(R.string.text_fee_unit) protected String TEXT_FEE_UNIT;
    @Extra("customerId") protected int customerId;
    @Extra("price") protected double price;
    @Bean protected PatientDetailTask task;
    @Bean protected LoginUserManager loginUserManager;

    @AfterViews
    public void init(){
        enableBackButton();
        initTitle(R.string.text_consult_fee);
        initView();
    }

    @Click({ R.id.second_settring, R.id.free_setting })
    public void selectFee(View view) {
        // The tapped row's tag must be a string index into fees. For example, a tag of "1" saves
        // -1, and a missing or non-numeric tag throws.
        int index = Integer.parseInt((String) view.getTag());
        task.saveCustomPrice(customerId, fees[index]);
    }

    private void initView() {
        for (int i = 0; i < fees.length; i++) {
            // The loop returns on the first match, so the custom-fee text is only filled when the
            // price is neither 0 nor -1. For example, a price of 0 checks btnFirst.
            if (fees[i] == price) {
                int resId = ids[i];
                ImageButton iv = (ImageButton)findViewById(resId);
                iv.setImageResource(R.drawable.icon_checkbox_on);
                return;
            }
        }

        // 为其他价格。
        tvCustomFee.setText(String.format("%1$d", (int) price) + TEXT_FEE_UNIT);
    }

    @Click(R.id.custom_setting)
    public void openCustomSetting() {
        // The input screen saves through the same task, and the resulting event finishes both
        // screens.
        CustomPriceInputActivity_.intent(this)
                .customerId(customerId)
                .currentFee(price)
                .start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because registration lasts until onDestroy, this screen still hears the save event while
        // the input screen covers it, and closes along with it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SetPatientCustomPriceEvent event){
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

/*
 * Lets the user enter a custom phone consultation fee and submit it. The field is prefilled from
 * the currentFee extra. save() checks the text and passes a valid amount to
 * PhoneTask.savePhonePrice. The screen does not close at that point. It closes only when a
 * SavePhonePriceEvent arrives on the EventBus, and it is registered for that event only between
 * onStart and onStop.
 */
package com.torlelio.doctormobile.activity.phone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SavePhonePriceEvent;
import com.torlelio.doctormobile.task.background.phone.PhoneTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_custom_fee)
public class CustomPhonePriceActivity extends BaseActivity {

    @Bean
    PhoneTask task;

    @ViewById
    protected EditText etFee;

    @Extra("currentFee")
    protected int currentFee;

    @ViewById
    protected Button btnNavRight;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.label_custom_phone_fee);
        // Only a positive fee is shown, so zero leaves the field empty for fresh input. The cursor
        // is placed after the last digit so typing continues the number.
        if (currentFee > 0) {
            etFee.setText(String.valueOf(currentFee));
            etFee.setSelection(etFee.length());
        }
        // The navigation bar's right button is reused as the save button, and clicks on it go to
        // save().
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save(){
        String strFee = etFee.getText().toString().trim();
        // Input made only of spaces trims to empty. Empty input shows both a crouton and a toast
        // and saves nothing.
        if (strFee.length() == 0) {
            UIHelper.croutonAlert(this,getString(R.string.tip_info_not_empty));
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        } else {

            int fee = Integer.parseInt(strFee);
            // 50 is the smallest fee accepted. For example, 49 is rejected with both alerts, while
            // 50 is sent to the task.
            if (fee < 50) {
                UIHelper.croutonAlert(this,getString(R.string.text_phone_fee_custom_invalid));
                Toast.makeText(this, R.string.text_phone_fee_custom_invalid, Toast.LENGTH_SHORT).show();
            } else {
                this.task.savePhonePrice(fee);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means a save that completes while the
        // screen is hidden does not close it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread once the task reports the save. finish() is called without
     * setting a result.
     */
    public void onEventMainThread(SavePhonePriceEvent event) {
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

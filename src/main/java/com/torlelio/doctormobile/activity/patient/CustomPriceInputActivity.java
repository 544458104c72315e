/*
 * Takes a typed fee for one customer and saves it. The field is prefilled with the current fee cut
 * to a whole number, and the nav-bar button becomes a Save button. On save, the trimmed text is
 * parsed and passed to PatientDetailTask.saveCustomPrice. The screen closes only when a
 * SetPatientCustomPriceEvent arrives while it is registered between onStart and onStop.
 */
package com.torlelio.doctormobile.activity.patient;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetPatientCustomPriceEvent;
import com.torlelio.doctormobile.task.background.customer.PatientDetailTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_custom_price_input)
public class CustomPriceInputActivity extends BaseActivity {

    @ViewById protected Button btnNavRight;
    @ViewById protected EditText etFee;
    @Extra("customerId") int customerId;
    /**
     * Given by CustomPriceActivity as its current price. Here 0 means the field starts empty.
     */
    @Extra("currentFee") protected double currentFee;

    @Bean
    PatientDetailTask task;

    @AfterViews
    public void init(){
        // 初始化title栏
        enableBackButton();
        initTitle(R.string.label_custom_fee);

        // 初始化输入框
        if(currentFee != 0){
            // The cast drops any fraction. For example, 12.5 is shown as "12", and -1 is shown as
            // "-1".
            String str = String.valueOf((int)currentFee);
            etFee.setText(str);
            // Puts the cursor after the prefilled digits so typing continues from there.
            etFee.setSelection(etFee.length());
        }

        // 初始化按钮
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save(){
        String strFee = etFee.getText().toString().trim();
        // Text that is empty or only spaces shows an alert and saves nothing.
        if(strFee.length() == 0){
            UIHelper.croutonAlert(this, getString(R.string.tip_info_not_empty));
            return;
        }else {
            // The text is parsed as a double, so "50" saves 50.0. The screen stays open until the
            // save event comes back.
            task.saveCustomPrice(customerId, Double.parseDouble(strFee));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // This activity only gets events between onStart and onStop, unlike CustomPriceActivity,
        // which stays registered until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Removes any alert still queued or shown, so it does not linger after the screen is left.
        UIHelper.clearCrouton();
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

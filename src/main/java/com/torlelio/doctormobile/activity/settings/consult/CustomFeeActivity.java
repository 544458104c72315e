/*
 * Lets the doctor type a whole-number consult fee, prefilled from the currentFee extra when it is
 * positive, and passes an entry of 50 or more to ConsultFeeSettingTask.saveConsultFee. The screen
 * listens on the default EventBus only between the register in onStart and the unregister in
 * onStop, so a fee event posted while it is stopped does not finish it. Umeng analytics tracking
 * is paired to onResume and onPause.
 */
package com.torlelio.doctormobile.activity.settings.consult;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetConsultFeeEvent;
import com.torlelio.doctormobile.task.background.settings.consult.ConsultFeeSettingTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Custom consult fee. Saves through ConsultFeeSettingTask, like the presets, so its
 * SetConsultFeeEvent closes this screen and ConsultFeeActivity.
 */
@EActivity(R.layout.activity_custom_fee)
public class CustomFeeActivity extends BaseActivity {

    @Bean
    ConsultFeeSettingTask task;

    @ViewById
    protected EditText etFee;
    @ViewById
    protected Button btnNavRight;

    /**
     * If the caller passes no such extra, the field keeps 0, which leaves the input empty just as
     * a preset fee does.
     */
    @Extra("currentFee")
    protected double currentFee;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.label_custom_fee);
        // 0 (a preset fee) leaves the field empty.
        if (currentFee > 0) {
            // The int cast drops any fraction, so a fee of 88.5 shows as "88". The selection call
            // puts the cursor after the last digit.
            etFee.setText(String.valueOf((int) currentFee));
            etFee.setSelection(etFee.length());
        }
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save() {
        // Trimming makes input of only spaces count as empty, so it gets the not-empty toast.
        String strFee = etFee.getText().toString().trim();
        if (strFee.length() == 0) {
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(strFee) < 50) {
            // the lowest paid preset, as the screen says and the visit and phone prices keep
            Toast.makeText(this, R.string.text_phone_fee_custom_invalid, Toast.LENGTH_SHORT).show();
        } else {
            // Reached only for values of 50 or more: "120" saves 120, while "49" stops at the
            // toast above and saves nothing.
            task.saveConsultFee(Integer.parseInt(strFee));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls this on the main thread because of the method name. It finishes on
     * any SetConsultFeeEvent that arrives while the screen is started, without reading the event.
     */
    public void onEventMainThread(SetConsultFeeEvent event) {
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

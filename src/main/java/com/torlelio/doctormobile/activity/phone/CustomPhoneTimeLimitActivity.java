/*
 * Lets the user enter a custom phone time limit and submit it. The field is prefilled from the
 * currentFee extra. save() accepts any positive whole number and passes it to
 * PhoneTask.savePhoneTimeLimit. The screen closes only when the matching SavePhoneTimeLimitEvent
 * arrives while it is registered on the EventBus, between onStart and onStop.
 */
package com.torlelio.doctormobile.activity.phone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SavePhoneTimeLimitEvent;
import com.torlelio.doctormobile.task.background.phone.PhoneTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_custom_phone_time_limit)
public class CustomPhoneTimeLimitActivity extends BaseActivity {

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
        initTitle(R.string.label_custom_phone_time_limit);
        // Only a positive current value is prefilled. The cursor is moved to the end of the text.
        if (currentFee > 0) {
            etFee.setText(String.valueOf(currentFee));
            etFee.setSelection(etFee.length());
        }
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save(){
        String strFee = etFee.getText().toString().trim();
        // Empty or blank input shows only a toast here, with no crouton.
        if (strFee.length() == 0) {
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        } else {

            int fee = Integer.parseInt(strFee);
            // Zero or a negative number is rejected with a crouton only. For example, 0 is refused
            // and 1 is sent to the task.
            if (fee <= 0) {
                UIHelper.croutonAlert(this,getString(R.string.text_phone_time_limit_custom_invalid));
            } else {
                this.task.savePhoneTimeLimit(fee);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so the completion event can only close a
        // started screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the screen on the main thread after the task posts the save result. No activity
     * result is set.
     */
    public void onEventMainThread(SavePhoneTimeLimitEvent event) {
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

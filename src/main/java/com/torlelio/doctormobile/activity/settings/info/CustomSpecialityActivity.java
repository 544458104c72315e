/*
 * Edits the user's speciality text with a live count of characters left out of 300, and sends the
 * trimmed text to UserInfoTask on save. The screen closes when a SetUserInfoEvent arrives while it
 * is started.
 */
package com.torlelio.doctormobile.activity.settings.info;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetUserInfoEvent;
import com.torlelio.doctormobile.task.background.settings.info.UserInfoTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_custom_speciality)
public class CustomSpecialityActivity extends BaseActivity {
    @ViewById
    protected Button btnNavRight;
    @Extra("speciality")
    protected String speciality;
    @Bean
    UserInfoTask task;
    @ViewById
    protected EditText etSpeciality;
    @ViewById
    protected TextView tvCount;

    /**
     * Only feeds the remaining-count label, e.g. 12 characters typed shows 288.
     */
    private int MAX_COUNT = 300;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_modify_speciality);
        // Prefills the field and puts the cursor at its end only for non-empty text; the counter
        // is set in both cases.
        if (speciality.length() != 0) {
            etSpeciality.setText(speciality);
            etSpeciality.setSelection(etSpeciality.length());
        }
        tvCount.setText(String.valueOf(MAX_COUNT - speciality.length()));
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save() {
        // Trims before checking, so input of only spaces counts as empty and shows the toast
        // instead of saving.
        String value = etSpeciality.getText().toString().trim();
        if (value.length() == 0) {
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        } else {
            task.updateSpeciality(value);
        }
    }

    @AfterTextChange(R.id.etSpeciality)
    void afterTextChangedOnSpeciality(Editable editable, TextView textView) {
        // Counts the untrimmed text, so spaces also lower the remaining number.
        int leftCount = MAX_COUNT - editable.toString().length();
        tvCount.setText(String.valueOf(leftCount));
    }


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Closes once the save is reported; no result code is set.
     */
    public void onEventMainThread(SetUserInfoEvent event) {
        finish();
    }
}

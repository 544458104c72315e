/*
 * Lets the doctor type a whole-number question limit, prefilled from the limit extra when it is
 * positive, and passes any non-empty entry to ConsultQuestionLimitTask.saveQuestionLimit. Unlike
 * the fee screen it sets no lower bound, so a typed 0 is sent as it is. It receives events only
 * while started, between the register in onStart and the unregister in onStop, and Umeng tracking
 * follows onResume and onPause.
 */
package com.torlelio.doctormobile.activity.settings.consult;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetQuestionLimitEvent;
import com.torlelio.doctormobile.task.background.settings.consult.ConsultQuestionLimitTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Custom number of questions per consult. Saves through ConsultQuestionLimitTask, so its
 * SetQuestionLimitEvent closes this screen and ConsultQuestionLimitActivity.
 */
@EActivity(R.layout.activity_custom_question_limit)
public class CustomQuestionLimitActivity extends BaseActivity {

    @Bean
    ConsultQuestionLimitTask task;

    @ViewById
    protected EditText etLimit;
    @ViewById
    protected Button btnNavRight;

    /**
     * An absent extra leaves 0 here, the unlimited preset, and init then shows an empty field.
     */
    @Extra("limit")
    protected int limit;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_custom_question_limit);
        // 0 (a preset: unlimited) leaves the field empty.
        if (limit > 0) {
            etLimit.setText(String.valueOf(limit));
            etLimit.setSelection(etLimit.length());
        }
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save() {
        // The trimmed text goes straight to parseInt below: " 5 " becomes "5" and saves 5.
        String strLimit = etLimit.getText().toString().trim();
        if (strLimit.length() == 0) {
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        } else {
            task.saveQuestionLimit(Integer.parseInt(strLimit));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is undone in onStop, so save results reach this screen only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes on every SetQuestionLimitEvent received while started, whatever limit it carries.
     */
    public void onEventMainThread(SetQuestionLimitEvent event) {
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

/*
 * Prefills an edit field with the name extra. On save it trims the text and passes it to
 * UserInfoTask.updateName, and it refuses blank input with a toast. Events are received only
 * between onStart and onStop, and Umeng tracking is tied to onResume and onPause.
 */
package com.torlelio.doctormobile.activity.settings.info;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetUserInfoEvent;
import com.torlelio.doctormobile.task.background.settings.info.UserInfoTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Edits the doctor's real name. Save sends it through UserInfoTask.updateName; the screen closes
 * when SetUserInfoEvent arrives (UserInfoActivity takes the new name from the same event).
 */
@EActivity(R.layout.activity_custom_name)
public class CustomNameActivity extends BaseActivity {

    @ViewById
    protected Button btnNavRight;
    @ViewById
    protected EditText etName;

    /**
     * May be null when the caller passes no name, which is why init checks for both null and empty
     * before prefilling.
     */
    @Extra("name")
    protected String name;

    @Bean
    UserInfoTask task;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_modify_name);
        if (name != null && name.length() != 0) {
            etName.setText(name);
            etName.setSelection(etName.length());
        }
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save() {
        // Trimming turns "  Li  " into "Li", and it turns input of only spaces into an empty
        // string, which is refused.
        String value = etName.getText().toString().trim();
        if (value.length() == 0) {
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        } else {
            task.updateName(value);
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
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes on every SetUserInfoEvent received while started, without reading it.
     */
    public void onEventMainThread(SetUserInfoEvent event) {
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

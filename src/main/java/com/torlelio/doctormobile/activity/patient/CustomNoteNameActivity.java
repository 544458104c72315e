package com.torlelio.doctormobile.activity.patient;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Edits a patient's note name and returns the trimmed "name" (PatientDetailActivity, 10013, saves
 * it). An empty name is returned too: it clears the note name, and the real name shows again.
 */
@EActivity(R.layout.activity_custom_note_name)
public class CustomNoteNameActivity extends BaseActivity {

    @ViewById
    protected EditText etName;
    @ViewById
    protected Button btnNavRight;

    @Extra("name")
    protected String name;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_custom_note_name);
        // A patient without a note name passes null.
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
        Intent intent = new Intent();
        intent.putExtra("name", etName.getText().toString().trim());
        setResult(RESULT_OK, intent);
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

/*
 * Edits a free-text visit condition with a live count of characters left, then saves it through
 * VisitTask. Saving does not finish at once: save() starts the request, and the screen closes only
 * when a SaveVisitConditionEvent reaches onEventMainThread through EventBus. That handler returns
 * the condition under "content". The bus registration in onCreate and the unregistration in
 * onDestroy limit when that event can arrive. Pressing back with changed text opens a confirm
 * dialog, and its positive button leaves without saving.
 */
package com.torlelio.doctormobile.activity.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.event.SaveVisitConditionEvent;
import com.torlelio.doctormobile.task.background.visit.VisitTask;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 设置随访条件界面
 */
@EActivity(R.layout.activity_patient_memo)
public class SetVisitConditionActivity extends BaseFragmentActivity implements ISimpleDialogListener {
    /**
     * This limit drives both the countdown and the save check; e.g. 30 characters typed leaves 70.
     */
    private int MAX_COUNT = 100;

    @ViewById
    protected EditText etContent;
    @ViewById
    protected TextView tvCount;
    @ViewById
    protected Button btnNavRight;
    @Extra("content")
    protected String content;

    /**
     * This snapshot of the text at open is compared with the trimmed current text on back to
     * detect unsaved edits.
     */
    private String lastContent;

    @Bean
    VisitTask visitTask;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_visit_condition);
        lastContent = content;

        // content is used without a null check, so callers must pass the "content" extra, as an
        // empty string when there is no condition yet.
        if (content.length() != 0) {
            etContent.setText(content);
            etContent.setSelection(etContent.length());
        }
        tvCount.setText(String.valueOf(MAX_COUNT - content.length()));

        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save() {
        String value = etContent.getText().toString().trim();
        // Here the trimmed length is checked, while the counter counts the raw text including
        // outer spaces.
        if (value.length() > MAX_COUNT) {
            Toast.makeText(
                    this,
                    String.format(getString(R.string.tip_info_num_overflow), MAX_COUNT),
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // The screen stays open here; the result is delivered only by the
            // SaveVisitConditionEvent handler.
            visitTask.saveVisitCondition(value);
        }
    }

    @AfterTextChange(R.id.etContent)
    void afterTextChangedOnSpeciality(Editable text, TextView tv) {
        // The count goes negative once the text is over the limit; e.g. 105 characters shows -5.
        int leftCount = MAX_COUNT - text.toString().length();
        tvCount.setText(String.valueOf(leftCount));
    }

    /**
     * EventBus calls this on the main thread; it returns the condition carried by the event, not
     * the text in the field.
     */
    public void onEventMainThread(SaveVisitConditionEvent event) {
        Intent intent = new Intent();
        intent.putExtra("content", event.getCondition());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {

        String value = etContent.getText().toString().trim();
        // Because the comparison is on trimmed text, adding or removing only leading or trailing
        // spaces counts as no change and skips the dialog.
        if (!lastContent.equals(value)) {

            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setTitle(R.string.tip_cancel_edit)

                    .setMessage(R.string.text_cancel_edit)
                    .setPositiveButtonText(R.string.text_confirm)
                    .setNegativeButtonText(R.string.text_cancel)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Finishing without setResult leaves the default RESULT_CANCELED, so the caller keeps its
        // old condition.
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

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

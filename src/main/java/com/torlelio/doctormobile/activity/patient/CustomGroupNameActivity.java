/*
 * Shows an edit box prefilled with the passed name, with a Save button in the nav bar. Save trims
 * the text. If it is empty, a toast appears and the screen stays; otherwise the name and the
 * unchanged id go back with RESULT_OK.
 */
package com.torlelio.doctormobile.activity.patient;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Enters the name of a new group (no id) or renames one (id of the group). Returns the trimmed
 * "name" and the same "id"; PatientGroupListActivity saves it.
 */
@EActivity(R.layout.activity_custom_group_name)
public class CustomGroupNameActivity extends BaseActivity {

    @ViewById
    protected EditText etName;
    @ViewById
    protected Button btnNavRight;

    @Extra("name")
    protected String name;
    @Extra("id")
    protected long id;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_custom_group_name);
        // A null or empty name leaves the box blank, as for a new group.
        if (name != null && name.length() != 0) {
            etName.setText(name);
            // Puts the cursor after the existing text so typing continues it.
            etName.setSelection(etName.length());
        }
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save() {
        String value = etName.getText().toString().trim();
        // Whitespace-only input is rejected too, e.g. "  " trims to "".
        if (value.length() == 0) {
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", value);
            // The id is echoed unchanged so the caller can tell a rename from a new group.
            intent.putExtra("id", id);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page sessions are opened here and closed in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

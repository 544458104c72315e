/*
 * Lets the user type a custom visit fee and hands it back to the caller as the "price" extra with
 * RESULT_OK. The field is prefilled from currentFee when that is positive. Empty input or a fee
 * below 50 is rejected with both a Crouton and a Toast.
 */
package com.torlelio.doctormobile.activity.visit;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.task.background.visit.VisitTask;
import com.torlelio.doctormobile.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_custom_fee)
public class CustomVisitPriceActivity extends BaseActivity {
    @ViewById
    protected Button btnNavRight;
    @Extra("currentFee")
    protected int currentFee;
    @Bean
    VisitTask task;
    @ViewById
    protected EditText etFee;


    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.label_custom_visit_fee);
        // A zero or negative fee leaves the field blank.
        if (currentFee > 0) {
            etFee.setText(String.valueOf(currentFee));
            etFee.setSelection(etFee.length());
        }
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save() {
        String strFee = etFee.getText().toString().trim();
        // Checks run in order: the empty check comes first, so parseInt only ever sees text. For
        // example, "30" fails the minimum of 50, while "80" is returned as price 80.
        if (strFee.length() == 0) {
            UIHelper.croutonAlert(this, getString(R.string.tip_info_not_empty));
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        } else if(Integer.parseInt(strFee) < 50){
            UIHelper.croutonAlert(this, getString(R.string.text_phone_fee_custom_invalid));
            Toast.makeText(this, R.string.text_phone_fee_custom_invalid, Toast.LENGTH_SHORT).show();
        }else{
            // The result intent carries only the fee, which the caller reads as the "price" int
            // extra.
            Intent intent = new Intent();
            intent.putExtra("price", Integer.parseInt(strFee));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Umeng session tracking, paired with onPause below.
     */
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

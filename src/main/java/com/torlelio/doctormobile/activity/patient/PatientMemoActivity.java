/*
 * Edits one memo of at most MAX_COUNT characters and returns it through the activity result,
 * trimmed, together with the id it was opened with. A counter shows how many characters are left
 * as the user types. Going back with unsaved changes asks for confirmation in a
 * SimpleDialogFragment, and its positive button closes the screen without setting a result.
 */
package com.torlelio.doctormobile.activity.patient;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_patient_memo)
public class PatientMemoActivity extends BaseFragmentActivity implements
		ISimpleDialogListener {

	@ViewById
	protected EditText etContent;

	@ViewById
	protected TextView tvCount;

	@ViewById
	protected Button btnNavRight;

	@Extra("id")
	protected long id;

	@Extra("content")
	protected String content;

	/**
	 * Holds the text the screen was opened with; on back press it is compared with the trimmed
	 * field to detect changes.
	 */
	private String lastContent;

	private int MAX_COUNT = 100;

	@AfterViews
	public void init() {
		enableBackButton();
		initTitle(R.string.title_custom_memo);
		lastContent = content;
		// The content extra is read without a null check, so callers must pass it. A non-empty
		// memo is put in the field with the cursor at the end. The counter starts at MAX_COUNT
		// minus the memo's length, so 30 characters show 70.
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

		// The limit applies to the trimmed text. The live counter counts the raw text, spaces
		// included, and shows negative numbers past the limit.
		if (value.length() > MAX_COUNT) {
			Toast.makeText(
					this,
					String.format(getString(R.string.tip_info_num_overflow),
							MAX_COUNT), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("content", value);
			intent.putExtra("id", id);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@AfterTextChange(R.id.etContent)
	void afterTextChangedOnSpeciality(Editable text, TextView tv) {
		// Recomputed on every edit; for example, 104 typed characters show -4.
		int leftCount = MAX_COUNT - text.toString().length();
		tvCount.setText(String.valueOf(leftCount));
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

	@Override
	public void onBackPressed() {
		String value = etContent.getText().toString().trim();
		// Any difference between the trimmed text and the original opens the confirmation dialog
		// instead of going back.
		if(!lastContent.equals(value)){  //备注内容发生了变化
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
			.setTitle(R.string.tip_cancel_edit)
			.setMessage(R.string.text_cancel_edit)
			.setPositiveButtonText(R.string.text_confirm)
			.setNegativeButtonText(R.string.text_cancel)
			.show();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Confirming discards the edits: finish() runs without setResult, so the caller gets the
	 * default cancelled result.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		finish();
	}

	/**
	 * Cancel only closes the dialog and leaves the user editing.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

}

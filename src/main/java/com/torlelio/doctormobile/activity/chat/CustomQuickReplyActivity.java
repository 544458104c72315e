/*
 * Screen for writing or editing one quick-reply text. It receives an id and the current text as
 * extras and shows the text with a counter of characters left. The save button returns the trimmed
 * text and the unchanged id to the caller through setResult. The id only picks the title here;
 * what it means for the stored reply is decided by the caller. Analytics session tracking is
 * hooked into resume and pause.
 */
package com.torlelio.doctormobile.activity.chat;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_custom_quick_reply)
public class CustomQuickReplyActivity extends BaseActivity {

    public CustomQuickReplyActivity() {
    }

    /**
     * Limit used only for the remaining-character counter shown in tvCount.
     */
    private int MAX_COUNT = 300;

    @Extra("id")
    protected long id;//如果id=0 为添加， >0为修改

    @Extra("content")
    protected String content;

    @ViewById
    protected Button btnNavRight;

    @ViewById
    protected EditText etContent;

    @ViewById
    protected TextView tvCount;
    
    @AfterViews
	public void init() {
        enableBackButton();

        if(id > 0){
            initTitle(R.string.title_edit_quick_reply);
        }else {
            initTitle(R.string.title_add_quick_reply);
        }

		// The prefilled text is shown with the cursor moved to its end so typing continues after
		// it. The content extra must be non-null here and on the counter line below.
		if(content.length()!=0){
            etContent.setText(content);
            etContent.setSelection(etContent.length());
        }

        // The counter shows characters left, e.g. 300 - 45 = 255 for a 45-character reply.
        tvCount.setText(String.valueOf(MAX_COUNT - content.length()));
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnNavRight)
    public void save(){
        // This local trimmed copy shadows the content extra. Whitespace-only input counts as
        // empty, shows a toast and keeps the screen open.
        String content = etContent.getText().toString().trim();
        if(content.length() == 0){
            Toast.makeText(this, R.string.tip_info_not_empty, Toast.LENGTH_SHORT).show();
        }else{
            Intent data = new Intent();
            data.putExtra("content",content);
            data.putExtra("id",id);
            // Echoing the id back lets the caller match the result to the reply it opened this
            // screen for.
            setResult(RESULT_OK, data);
            finish();
        }

    }

    @AfterTextChange(R.id.etContent)
    void afterTextChangedOnSpeciality(Editable editable, TextView hello) {
        // Recomputed after every edit from the raw, untrimmed text, so spaces count toward the
        // limit.
        int leftCount = MAX_COUNT - editable.toString().length();

        tvCount.setText(String.valueOf(leftCount));
    }

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
		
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

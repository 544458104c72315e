/*
 * Base screen for follow-up detail views. It declares the views a follow-up layout provides and
 * enables the back button in init, but names no layout and does not run init itself. Subclasses
 * supply both, as FollowUpDetailActivity does.
 */
package com.torlelio.doctormobile.activity.followup;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.activity.BaseActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class FollowUpBasicInfoActivity extends BaseActivity {

    @ViewById
    TextView tvRecheckTime;

    @ViewById
    protected LinearLayout layoutBasic;

    @ViewById
    protected ImageView imgHeader;

    @ViewById
    protected TextView tvContent;

    @ViewById
    protected TextView tvDuration;

    @ViewById
    protected TextView tvBottomButton;

    @ViewById
    ImageView imgAudio;

	protected void init() {

        enableBackButton();

	}
}

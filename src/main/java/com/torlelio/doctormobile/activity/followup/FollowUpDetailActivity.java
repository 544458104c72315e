/*
 * Follow-up detail screen: it binds the follow-up info layout to the base class's views and, once
 * they are injected, runs the base setup and sets its title.
 */
package com.torlelio.doctormobile.activity.followup;

import com.torlelio.doctormobile.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_follow_up_info)
public class FollowUpDetailActivity extends FollowUpBasicInfoActivity {

    @Override
    @AfterViews
    protected void init() {
        super.init();
        initTitle(R.string.title_follow_up_detail);
    }

}

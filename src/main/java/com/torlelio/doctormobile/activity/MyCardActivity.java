/*
 * Sets up the back button and title, then asks MyCardTask to load the QR code once the views are
 * bound. onResume and onPause open and close the MobclickAgent analytics page session.
 */
package com.torlelio.doctormobile.activity;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.task.background.MyCardTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * 我的名片：头像、医护号和二维码。MyCardTask 绑定这些视图、加载二维码，长按名片可存入相册。
 */
@EActivity(R.layout.activity_my_card)
public class MyCardActivity extends BaseFragmentActivity {

    @Bean
    protected MyCardTask task;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.text_my_card);
        task.loadQr();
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

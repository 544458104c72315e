/*
 * Lets the user pick weekly outpatient slots from a grid of image checkboxes and saves them as a
 * comma-separated list of two-digit tags. Checked tags live in outPatientTimeList. initView marks
 * boxes from the outPatientTime string, first from the launch extra and again when a loaded user
 * arrives by event. Clicks toggle list entries and icons, save sorts and joins the list for
 * UserInfoTask, and a SetUserInfoEvent closes the screen with RESULT_OK.
 */
package com.torlelio.doctormobile.activity.settings.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SetUserInfoEvent;
import com.torlelio.doctormobile.event.UpdateUserInfoEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.settings.info.UserInfoTask;
import com.torlelio.doctormobile.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_out_patient)
public class CustomOutPatientActivity extends BaseActivity {
    @Bean
    protected LoginUserManager loginUserManager;
    private User user;
    @ViewById
    protected LinearLayout layoutContainer;
    @ViewById
    protected Button btnNavRight;
    @Extra("outPatientTime")
    String outPatientTime;
    @Bean
    UserInfoTask task;

    /**
     * Tags of the currently checked slots; this list, not the icons, is what save sends. The
     * contains checks in initView and onCheckboxClick keep duplicates out.
     */
    List<String> outPatientTimeList = new ArrayList<>();
    /**
     * View tags of the 21 grid buttons. initButtonClickEvent looks up every one, so each must
     * exist as a tag inside layoutContainer.
     */
    String tags[] = {"11", "12", "13",
                    "21", "22", "23",
                    "31", "32", "33",
                    "41", "42", "43",
                    "51", "52", "53",
                    "61", "62", "63",
                    "71", "72", "73"};

    @AfterViews
    public void init(){
        enableBackButton();
        initTitle(R.string.title_modify_out_patient);
        btnNavRight.setText(R.string.text_save);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);
        // The loaded user comes back as UpdateUserInfoEvent; until then initView shows whatever
        // the extra held.
        task.loadUserInfo();
        initView();
    }




    private void initButtonClickEvent(){
        for(int i=0; i<tags.length; i++) {
            final ImageButton button = (ImageButton) layoutContainer.findViewWithTag(tags[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckboxClick((ImageButton) v);
                }
            });
        }
    }

    /**
     * Marks boxes from outPatientTime, e.g. "11,32" checks tags 11 and 32. It only adds tags and
     * turns icons on, never off. It runs again from updateInfoView, which sets the same click
     * listeners once more.
     */
    private void initView(){
        initButtonClickEvent();
        if(!TextUtils.isEmpty(outPatientTime)){
            String times[] = outPatientTime.split(",");

            for(int i=0; i<times.length; i++){
                if(!outPatientTimeList.contains(times[i])){
                    outPatientTimeList.add(times[i]);
                }
                ((ImageButton)layoutContainer.findViewWithTag(times[i])).setImageResource(R.drawable.icon_checkbox_on);
            }
        }
    }

    /**
     * Toggles one slot: a checked tag is removed and its icon set off, otherwise it is added and
     * set on, keeping the list and the icons in step.
     */
    protected void onCheckboxClick(ImageButton v) {
        String tag = (String)v.getTag();
        if(outPatientTimeList.contains(tag)){
            v.setImageResource(R.drawable.icon_checkbox_off);
            outPatientTimeList.remove(tag);
        }else{
            v.setImageResource(R.drawable.icon_checkbox_on);
            outPatientTimeList.add(tag);
        }
    }

    @Click(R.id.btnNavRight)
    protected void save() {
        // Sorts as strings, which for two-digit tags orders by the first digit and then the
        // second, e.g. [32, 11, 13] joins to "11,13,32".
        Collections.sort(outPatientTimeList);
        String[] temp = new String[outPatientTimeList.size()];
        String[] times = outPatientTimeList.toArray(temp);

        task.updateOutPatientTime(StringUtils.join(",", times));
    }


    /**
     * Events are received only while the screen is started, so one posted after onStop is not
     * delivered here.
     */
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


    public void onEventMainThread(SetUserInfoEvent event){
        setResult(RESULT_OK);
        finish();
    }

    public void onEventMainThread(UpdateUserInfoEvent event) {
        User user = event.getUser();
        updateInfoView(user);
    }

    /**
     * Resets the shared login user to the loaded one, then rebuilds the checked slots from that
     * user's stored outpatient string.
     */
    private void updateInfoView(User user) {
        loginUserManager.reset(user);
        this.user = loginUserManager.getUser();

        outPatientTime = this.user.getOutPatientTime();

        initView();
    }
}

/*
 * Collects a date and a time for a new plus entry and submits it through AddPlusTask. Once a date
 * passes the calendar check, the time picker opens automatically. The picker stores a time value
 * for scheduling and a label for display. The confirm button needs both parts, joins them, parses
 * the result as "yyyy-MM-dd HH:mm:ss" and sends the schedule in epoch seconds. When an
 * AddPlusSuccessEvent arrives, a success message is shown and the chosen date and time label are
 * returned as the result.
 */
package com.torlelio.doctormobile.activity.plus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.dialog.CustomCalendarDialog;
import com.torlelio.doctormobile.dialog.PlusTimeNumberPickDialog;
import com.torlelio.doctormobile.event.AddPlusSuccessEvent;
import com.torlelio.doctormobile.task.background.plus.AddPlusTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 加号时间选择
 **/
@EActivity(R.layout.activity_select_plus_date)
public class SelectPlusDateActivity extends BaseActivity{

    /**
     * Set only after a date passes the calendar check; kept in the "yyyy-MM-dd" form the calendar
     * returns.
     */
    private String selectDate;
    /**
     * Time value from the picker. It must be in HH:mm:ss form for the combined string to parse on
     * confirm.
     */
    private String selectTime;
    /**
     * Display label for the chosen time, shown on screen and returned in the result.
     */
    private String selectTimeInfo;

    @ViewById
    TextView tvSelectDate;
    @ViewById
    TextView tvSelectTime;

    @Bean
    AddPlusTask addPlusTask;

    @Extra
    protected String customerName;
    @Extra
    protected String memberId;
    @Extra
    protected int customerId;

    @AfterViews
    protected void init(){
        initTitle(R.string.title_select_plus_date);
        enableBackButton();
        getRightButton().setText(R.string.text_confirm);
    }

    @Click(R.id.btnNavRight)
    protected void onNaviRightClick(){
        // The date is checked before the time, so with neither chosen only the date warning
        // appears.
        if (TextUtils.isEmpty(selectDate)){
            Toast.makeText(this,R.string.tip_no_select_date,Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(selectTime)){
            Toast.makeText(this,R.string.tip_no_select_time,Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuffer scheduleBuffer = new StringBuffer();
        scheduleBuffer.append(selectDate);
        scheduleBuffer.append(" ");
        scheduleBuffer.append(selectTime);
        // A date, a space and a time value such as "09:30:00" together match this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(scheduleBuffer.toString());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        long scheduleDate = date.getTime();

        // getTime is in milliseconds; dividing by 1000 sends whole seconds, with the fraction
        // dropped.
        addPlusTask.addPlus(customerId,memberId,customerName,scheduleDate/1000);
    }

    @Click(R.id.layoutSelectDate)
    public void showSelectDateDialog(){
        CustomCalendarDialog customCalendarDialog = new CustomCalendarDialog(this);
        customCalendarDialog.setOnCalendarDateSelectedListener(onCalendarDateSelectedListener);
        customCalendarDialog.getDialog().show();
    }

    @Click(R.id.layoutSelectTime)
    public void showSelectTimeDialog(){
        showTimeNumberPickDialog();
    }

    private void showTimeNumberPickDialog(){
        PlusTimeNumberPickDialog plusTimeNumberPickDialog = new PlusTimeNumberPickDialog(this);
        plusTimeNumberPickDialog.setOnConfirmViewClickListener(onConfirmViewClickListener);
        plusTimeNumberPickDialog.getDialog();
    }

    /**
     * Stores the picker's value for scheduling and its label for display and the result.
     */
    private PlusTimeNumberPickDialog.OnConfirmViewClickListener onConfirmViewClickListener = new PlusTimeNumberPickDialog.OnConfirmViewClickListener() {
        @Override
        public void onClick(String timeInfo,String timeValue) {
            selectTime = timeValue;
            selectTimeInfo = timeInfo;
            tvSelectTime.setText(timeInfo);
        }
    };

    private CustomCalendarDialog.OnCalendarDateSelectedListener onCalendarDateSelectedListener =  new CustomCalendarDialog.OnCalendarDateSelectedListener() {
        @Override
        public void onClick(String dateValue) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = sdf.parse(dateValue);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            // The date parses to midnight at the start of that day in the default time zone.
            // Adding 86,400,000 ms moves this to the end of the day. So today's date stays valid
            // until midnight, and only a day that has fully passed is rejected.
            long dateValueTemp = date.getTime() + 24 * 60 *60 *1000;
            long currentDate = System.currentTimeMillis();
            //选择日期为当前时间之前，提示无效（时间选择框即不显示）
            if (dateValueTemp < currentDate){
                Toast.makeText(SelectPlusDateActivity.this,R.string.tip_select_date_error,Toast.LENGTH_SHORT).show();
                return;
            }

            // Only an accepted date is stored, and the time picker then opens straight away.
            selectDate = dateValue;
            tvSelectDate.setText(selectDate);
            showTimeNumberPickDialog();
        }
    };

    /**
     * Result code -1 equals Activity.RESULT_OK. The "selectedTimeInfo" extra joins the date and
     * the time label with a space. This method doesn't call finish itself.
     */
    public void onEventMainThread(AddPlusSuccessEvent event){
        UIHelper.croutonInfoDelayFinish(this,getString(R.string.tip_add_plus_success));
        Intent intent = new Intent();
        intent.putExtra("selectedTimeInfo",selectDate + " " + selectTimeInfo);
        setResult(-1,intent);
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

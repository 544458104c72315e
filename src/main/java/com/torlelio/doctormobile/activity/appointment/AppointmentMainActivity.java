/*
 * Displays order notices in two lists, phone orders and all other orders, each with a count
 * summary and one tappable row per order. A refresh is requested from AppointmentTask once views
 * are bound, and again when a detail screen returns RESULT_OK. Each GetOrderNoticeEvent received
 * on the main thread rebuilds both lists from scratch.
 */
package com.torlelio.doctormobile.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.GetOrderNoticeEvent;
import com.torlelio.doctormobile.fragment.ChatFragment;
import com.torlelio.doctormobile.model.OrderNotice;
import com.torlelio.doctormobile.task.background.appointment.AppointmentTask;
import com.torlelio.doctormobile.util.DateDisplay;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_appointment_main)
public class AppointmentMainActivity extends BaseActivity {
    /**
     * Type codes passed to OrderNoticeListActivity; sorting tests only ORDER_TYPE_PHONE, so any
     * other type value counts as a visit.
     */
    public final static int VISIT_TYPE = 1;
    public final static int ORDER_TYPE_PHONE = 2;
    @Bean
    AppointmentTask appointmentTask;

    @ViewById
    LinearLayout layoutPhoneContainer;
    @ViewById
    LinearLayout layoutVisitContainer;
    @ViewById
    TextView tvPhoneInfo;
    @ViewById
    TextView tvVisitInfo;

    /**
     * Replaced wholesale by each incoming event.
     */
    private ArrayList<OrderNotice> orderList;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.title_appointment);
        // Requested only after view injection, so the TextViews and containers the event handler
        // writes to are already bound.
        appointmentTask.getAppointmentTodayNotice();
    }

    @Click(R.id.btnPhoneOtherOrder)
    public void onPhoneOtherOrderClick() {
        OrderNoticeListActivity_.intent(this).type(ORDER_TYPE_PHONE).start();
    }

    @Click(R.id.btnVisitOtherOrder)
    public void onVisitOtherOrderClick() {
        OrderNoticeListActivity_.intent(this).type(VISIT_TYPE).start();
    }

    public void onEventMainThread(GetOrderNoticeEvent event) {
        orderList = event.getOrderList();
        // Static field shared with ChatFragment, set to the total of both kinds and overwritten on
        // every refresh.
        ChatFragment.APPO_TIP_COUNT = orderList.size();

        int visitOrderCount = 0;
        int phoneOrderCount = 0;
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).getType() == ORDER_TYPE_PHONE)
                phoneOrderCount++;
            else
                visitOrderCount++;
        }

        // A zero count shows a dedicated message instead of a number; for example, three phone
        // orders fill the phone info format with 3.
        if (phoneOrderCount == 0) tvPhoneInfo.setText(R.string.text_appointment_no_phone);
        else
            tvPhoneInfo.setText(String.format(getString(R.string.text_appointment_phone_info), phoneOrderCount));

        if (visitOrderCount == 0) tvVisitInfo.setText(R.string.text_appointment_no_visit);
        else
            tvVisitInfo.setText(String.format(getString(R.string.text_appointment_visit_info), visitOrderCount));

        // Clearing both containers first keeps a later event, such as the refresh after a detail
        // screen, from appending duplicate rows.
        layoutVisitContainer.removeAllViews();
        layoutPhoneContainer.removeAllViews();
        for (int i = 0; i < orderList.size(); i++) {
            final OrderNotice order = orderList.get(i);
            final LinearLayout container;
            if (order.getType() == ORDER_TYPE_PHONE) container = layoutPhoneContainer;
            else container = layoutVisitContainer;

            // Inflated without a parent, so the row's size comes from the explicit
            // MATCH_PARENT/WRAP_CONTENT params given to addView below.
            View itemView = LayoutInflater.from(this).inflate(R.layout.layout_order_notice_today, null);
            TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
            TextView tvTime = (TextView) itemView.findViewById(R.id.tvTime);

            if (order.getType() != ORDER_TYPE_PHONE)
                tvName.setText(String.format(getString(R.string.text_visit_order_item_name), order.getCustomerName()));
            else
                tvName.setText(String.format(getString(R.string.text_phone_order_item_name), order.getCustomerName()));

            // getScheduleTime() is treated as seconds and scaled to milliseconds for Date; the L
            // suffix keeps the multiplication in long arithmetic.
            StringBuffer timeBuffer = new StringBuffer();
            //设置天
            timeBuffer.append(DateDisplay.displayDay(new Date(order.getScheduleTime() * 1000L)));
            //设置时间段
            int hour = Integer.parseInt(DateDisplay.formatDate2String(new Date(order.getScheduleTime() * 1000L), "HH"));
            // Buckets by the 24-hour "HH" value: 0 through 12 is morning, so a 12:30 slot reads as
            // morning; 13 through 17 is afternoon; 18 and later is night.
            if (hour <= 12) timeBuffer.append(" " + getString(R.string.text_morning));
            else if (hour > 12 && hour < 18)
                timeBuffer.append(" " + getString(R.string.text_afternoon));
            else
                timeBuffer.append(" " + getString(R.string.text_night));
            tvTime.setText(String.format(getString(R.string.text_order_item_schedule_time), timeBuffer.toString()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 10039 must match the @OnActivityResult value below, or the
                    // refresh after the detail screen will not run.
                    OrderNoticeDetailActivity_.intent(AppointmentMainActivity.this).orderId(order.getId()).startForResult(10039);
                }
            });
            container.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Any other result, including the default canceled result from a back press, leaves the lists
     * unchanged.
     */
    @OnActivityResult(10039)
    public void onRejectResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            appointmentTask.getAppointmentTodayNotice();
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events that arrive while the
        // activity is stopped still rebuild its views.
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
        // Umeng analytics session; each onResume is paired with the onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

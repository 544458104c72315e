/*
 * Loads one order's detail by the orderId extra and fills the price, number, time, status and
 * audit-explanation views from the response's item object. The response handler is registered
 * before getOrderDetail is called so the success callback is in place when the reply arrives.
 */
package com.torlelio.doctormobile.activity.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.service.http.OrderService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 订单详情
 */
@EActivity(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {

    @ViewById
    protected TextView tvOrderPrice;
    @ViewById
    protected TextView tvOrderNo;
    @ViewById
    protected TextView tvOrderDateline;
    @ViewById
    protected TextView tvOrderStatus;
    @ViewById
    protected TextView tvPayMethod;
    @ViewById
    protected TextView tvOrderAuditExplain;
    @ViewById
    protected RelativeLayout layoutAuditExplain;
    @Extra("orderId")
    protected String orderId;
    @Bean
    protected OrderService orderService;

    @AfterViews
    public void init() {
        enableBackButton();

        // Only onSuccess is overridden. The two true flags are passed to JsonHttpResponseHandler
        // unchanged.
        orderService.setResponseHandler(new JsonHttpResponseHandler(this, true, true) {
            @Override
            public void onSuccess(JSONObject json) {
                initViews(json.optJSONObject("item"));
            }
        });

        orderService.getOrderDetail(orderId);

    }


    private void initViews(JSONObject order) {
        String patientName = order.optString("customerName");
        // A JSON null read through optString comes back as the text null, so both that and an
        // empty value fall back to the no-name title.
        if (TextUtils.isEmpty(patientName) || patientName.equals("null")) {
            patientName = getString(R.string.title_no_name);
        }

        // 标题
        renderTitle(patientName);

        // 订单价格
        renderOrderPrice(order.optDouble("price"));

        // 订单号
        renderOrderNo(order.optString("id"));

        // 订单时间
        renderOrderDateline(order.optLong("createTime") * 1000L);

        // 订单状态
        renderOrderStatus(order.optInt("status"), order.optString("statusDesc"));

        // 退款说明
        renderOrderAuditExplain(order.optString("cause"));


    }


    private void renderTitle(String name) {
        initTitle(name + getString(R.string.title_order_detail));
    }

    private void renderOrderPrice(double price) {
        // Formats the price with two decimals, so 12.5 shows as ￥12.50.
        tvOrderPrice.setText(String.format("￥%1$.2f", price));
    }

    private void renderOrderNo(String orderNo) {
        tvOrderNo.setText(orderNo);
    }

    private void renderOrderDateline(long time) {
        tvOrderDateline.setText(DateDisplay.formatDate2String(new Date(time), "yyyy-MM-dd HH:mm"));
    }

    private void renderOrderPayMethod(String str) {
        if (str.length() == 0) {
            tvPayMethod.setText(R.string.text_free);
        } else {
            tvPayMethod.setText(str);
        }
    }

    private void renderOrderStatus(int status, String statusDesc) {
        // Status code 5 turns the status text red and reveals the explanation layout. Any other
        // code leaves both as the layout defines them.
        if (status == 5) {
            tvOrderStatus.setTextColor(getResources().getColor(R.color.error_red));
            layoutAuditExplain.setVisibility(View.VISIBLE);
        }
        tvOrderStatus.setText(statusDesc);
    }


    private void renderOrderAuditExplain(String explain) {
        // The text is set for every status, even when its layout is not made visible.
        tvOrderAuditExplain.setText(explain);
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

/*
 * Carries one parsed appointment-request detail as an event payload; the constructor stores it and
 * the getter returns it without change.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.OrderNoticeDetail;

/**
 * 预约请求详情
 */
public class GetOrderNoticeDetailEvent {
    private OrderNoticeDetail orderNoticeDetail;

    public GetOrderNoticeDetailEvent(OrderNoticeDetail orderNoticeDetail) {
        this.orderNoticeDetail = orderNoticeDetail;
    }

    public OrderNoticeDetail getOrderNoticeDetail() {
        return orderNoticeDetail;
    }
}

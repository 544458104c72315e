/*
 * Keeps one OrderNotice ArrayList by reference, set only in the constructor; the getter returns
 * that same list, so the caller's later edits remain visible.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.OrderNotice;

import java.util.ArrayList;

public class GetOrderOtherNoticeEvent {
    private ArrayList<OrderNotice> orderList;

    public GetOrderOtherNoticeEvent(ArrayList<OrderNotice> orderList){
        this.orderList = orderList;
    }

    public ArrayList<OrderNotice> getOrderList(){
        return this.orderList;
    }
}

/*
 * Wraps an OrderNotice list stored without copying, so the getter hands back the same ArrayList
 * the creator supplied.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.OrderNotice;

import java.util.ArrayList;

public class GetOrderNoticeEvent {
    private ArrayList<OrderNotice> orderList;

    public GetOrderNoticeEvent(ArrayList<OrderNotice> orderList){
        this.orderList = orderList;
    }

    public ArrayList<OrderNotice> getOrderList(){
        return this.orderList;
    }
}

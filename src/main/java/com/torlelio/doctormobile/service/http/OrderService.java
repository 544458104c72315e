/*
 * Fetches order data for a month: a count summary from a path-style URL, consultation and visit
 * order lists from "/doctorOrder" paged by page number, and one order's details. DateDisplay turns
 * the month into text first, but the pattern differs between the summary and the lists.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

import org.androidannotations.annotations.EBean;

@EBean
public class OrderService extends BaseHttpService{

    public OrderService() {
        super();
    }

    /**
     * The month is formatted as yyyyMM, six digits with no separator, and written into the path.
     * No parameters are sent.
     */
    public void getOrderCountInfo(Date date) {

        String strDate = DateDisplay.formatDate2String(date,"yyyyMM");
        get(String.format("/service/consultant/order/info/p/%s/",strDate),null);
    }

    public void getConsultOrderByMonth(Date date,int page,int pageSize) {
        // The lists use yyyy-MM with a hyphen, unlike getOrderCountInfo, and send the page number
        // and size as text.
        String strDate = DateDisplay.formatDate2String(date,"yyyy-MM");
        RequestParams params = new RequestParams();
        params.put("date",strDate);
        params.put("pageNo",String.valueOf(page));
        params.put("pageSize",String.valueOf(pageSize));
        params.put("m","listConsultOrder");
        get("/doctorOrder",params);
    }

    /**
     * type is sent as text and narrows which visit orders the "list" action returns.
     */
    public void getVisitOrderByMonth(Date date,int type,int page,int pageSize) {
        String strDate = DateDisplay.formatDate2String(date,"yyyy-MM");
        RequestParams params = new RequestParams();
        params.put("m","list");
        params.put("type",String.valueOf(type));
        params.put("pageNo",String.valueOf(page));
        params.put("pageSize",String.valueOf(pageSize));
        params.put("date",strDate);
        get("/doctorOrder",params);
    }

    public void getOrderDetail(String orderId) {
        RequestParams params = new RequestParams();
        params.put("id",orderId);
        params.put("m","consultOrderDetail");
        get("/doctorOrder",params);
    }
}

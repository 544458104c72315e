/*
 * Requests orders by month: consult orders, visit or phone orders, and a month's count info. Each
 * call sets a fresh response handler on httpOrderService and then sends the request. List results
 * are parsed from the response's list array and passed, with their date, to the NewMyOrderActivity
 * screen. Page size comes from NewMyOrderActivity.PAGE_SIZE.
 */
package com.torlelio.doctormobile.task.background.order;

import android.content.Context;

import com.torlelio.doctormobile.activity.order.NewMyOrderActivity;
import com.torlelio.doctormobile.model.Order;
import com.torlelio.doctormobile.service.http.OrderService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class OrderTask
{

    @Bean
    OrderService httpOrderService;

    /**
     * The screen the task is built from. The month lists are handed to it as a NewMyOrderActivity;
     * the count info (MyOrderActivity) only needs it for the request's handler.
     */
    @RootContext
    Context context;

    public void getMonthOrderCountInfo(Date date)
    {
        httpOrderService.setResponseHandler(new JsonHttpResponseHandler(context, true, true)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                JSONObject jsonObject = response.optJSONObject("item");
            }
        });

        httpOrderService.getOrderCountInfo(date);
    }

    /**
     * date is final so the handler can hand it back with the list, letting the screen place the
     * results under the month they were requested for.
     */
    public void getConsultOrderByMonth(final Date date, int pageNo)
    {
        httpOrderService.setResponseHandler(new JsonHttpResponseHandler(context, true, true)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                ((NewMyOrderActivity) context).updateConsultOrderList(date, Order.fromWebJson(response.optJSONArray("list")));
            }
        });

        httpOrderService.getConsultOrderByMonth(date, pageNo, NewMyOrderActivity.PAGE_SIZE);
    }

    public void getVisitOrderByMonth(final Date date, final int type, final int pageNo)
    {
        httpOrderService.setResponseHandler(new JsonHttpResponseHandler(context, true, true)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                // Type 1 fills the visit list and type 2 the phone list, both parsed with
                // parseOrderList; any other type leaves the screen untouched.
                switch (type) {
                    case 1: {
                        ((NewMyOrderActivity) context).updateVisitOrderList(date, Order.parseOrderList(response.optJSONArray("list")));
                        break;
                    }

                    case 2: {
                        ((NewMyOrderActivity) context).updatePhoneOrderList(date, Order.parseOrderList(response.optJSONArray("list")));
                        break;
                    }
                }
            }
        });

        httpOrderService.getVisitOrderByMonth(date, type, pageNo, NewMyOrderActivity.PAGE_SIZE);
    }
}

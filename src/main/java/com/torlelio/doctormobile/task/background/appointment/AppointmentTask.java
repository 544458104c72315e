/*
 * Wraps appointment and call requests, sending their results out as EventBus events rather than
 * back to a caller. Every method installs a reply handler on the one shared appointmentService and
 * then sends its request. A later call replaces the handler set by an earlier one. Successful
 * replies are parsed and posted on the default bus; some failures show an alert or post an error
 * event.
 */
package com.torlelio.doctormobile.task.background.appointment;

import android.app.Activity;
import android.content.Context;

import com.meilishuo.gson.Gson;
import com.torlelio.doctormobile.event.CallCustomerEvent;
import com.torlelio.doctormobile.event.CallStatusEvent;
import com.torlelio.doctormobile.event.CancelCallEvent;
import com.torlelio.doctormobile.event.GetOrderInfoFromConfirmCodeErrorEvent;
import com.torlelio.doctormobile.event.GetOrderInfoFromConfirmCodeEvent;
import com.torlelio.doctormobile.event.GetOrderNoticeEvent;
import com.torlelio.doctormobile.event.GetOrderOtherNoticeEvent;
import com.torlelio.doctormobile.event.RejectAppointmentEvent;
import com.torlelio.doctormobile.model.ConfirmOrder;
import com.torlelio.doctormobile.model.OrderNotice;
import com.torlelio.doctormobile.model.OrderNoticeDetailModel;
import com.torlelio.doctormobile.model.OrderNoticeModel;
import com.torlelio.doctormobile.service.http.AppointmentService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class AppointmentTask {

    @RootContext
    Context context;

    @Bean
    AppointmentService appointmentService;

    /**
     * The "item" object is parsed into today's notice list and posted as a GetOrderNoticeEvent.
     */
    public void getAppointmentTodayNotice() {
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {

            @Override
            public void onSuccess(JSONObject item) {
                JSONObject jsonObject = item.optJSONObject("item");

                EventBus.getDefault().post(new GetOrderNoticeEvent(OrderNotice.parseOrderTodayNoticeList(jsonObject)));
            }
        });

        appointmentService.getAppointmentTodayNotice();
    }

    /**
     * type is only forwarded to the request; the handler does not use it.
     */
    public void getOrderOtherNotice(final int type) {
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {

            @Override
            public void onSuccess(JSONObject item) {

                // One reply produces two posts, in order: the whole reply parsed as an
                // OrderNoticeModel, then a GetOrderOtherNoticeEvent built from the "list" array.
                OrderNoticeModel orderNoticeModel = new Gson().fromJsonWithNoException(item.toString(), OrderNoticeModel.class);


                EventBus.getDefault().post(orderNoticeModel);

                JSONArray list = item.optJSONArray("list");

                EventBus.getDefault().post(new GetOrderOtherNoticeEvent(OrderNotice.parseOrderOtherNoticeList(list)));

            }
        });

        appointmentService.getOrderOtherNotice(type);
    }

    public void getOrderNoticeDetail(String orderId) {
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {

            @Override
            public void onSuccess(JSONObject item) {

                OrderNoticeDetailModel orderNoticeDetailModel =
                        new Gson().fromJsonWithNoException(item.toString(), OrderNoticeDetailModel.class);

                // The detail is posted only when parsing worked and mItem is present; otherwise
                // nothing is posted, so subscribers hear nothing for that reply.
                if(orderNoticeDetailModel != null &&
                        orderNoticeDetailModel.mItem != null) {
                    EventBus.getDefault().post(orderNoticeDetailModel);
                }

            }
        });

        appointmentService.getOrderNoticeDetail(orderId);
    }

    /**
     * Success posts an empty RejectAppointmentEvent; the reply body is not read.
     */
    public void requestRejectAppointment(String orderId, String reason, int price) {
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {

            @Override
            public void onSuccess(JSONObject item) {

                EventBus.getDefault().post(new RejectAppointmentEvent());
            }
        });

        appointmentService.requestRejectReason(orderId, reason, price);
    }

    public void requestCallCustomer(String orderId) {
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply's "item" holds the call id as a string. It is passed on so the call
                // can later be cancelled or polled.
                String callSid = data.optString("item");
                EventBus.getDefault().post(new CallCustomerEvent(callSid));
            }

            @Override
            public void onError(int errorCode, String responseString, JSONObject data) {
                // The cast means context must be an Activity for the error alert to work.
                UIHelper.croutonAlert((Activity) context, responseString);
            }
        });

        appointmentService.requestCallCustomer(orderId);

    }

    /**
     * callSid should be the id that requestCallCustomer posted.
     */
    public void requestCancelCallCustomer(String callSid) {
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {

            @Override
            public void onSuccess(JSONObject data) {
                EventBus.getDefault().post(new CancelCallEvent());
            }

            @Override
            public void onError(int errorCode, String responseString, JSONObject data) {
                UIHelper.croutonAlert((Activity) context, responseString);
            }
        });

        appointmentService.requestCancelCallCustomer(callSid);
    }

    //获取电话呼出状态
    public void getCallStatus(String orderId, String callSid) {
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {

            @Override
            public void onSuccess(JSONObject data) {
                // The status comes from item.status; optInt yields 0 when the field is absent.
                int status = data.optJSONObject("item").optInt("status");
                EventBus.getDefault().post(new CallStatusEvent(status));
            }
        });

        appointmentService.getCallStauts(orderId, callSid);
    }

    /**
     * confirmCode is sent back with the result so subscribers can match it to their query. Errors
     * become a GetOrderInfoFromConfirmCodeErrorEvent carrying the server text instead of an alert.
     */
    public void getOrderInfoFromConfirmCode(final String confirmCode) {
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {

            @Override
            public void onSuccess(JSONObject data) {
                ConfirmOrder confirmOrder = ConfirmOrder.parseConfirmOrder(data.optJSONObject("item"));
                EventBus.getDefault().post(new GetOrderInfoFromConfirmCodeEvent(confirmCode, confirmOrder));
            }

            @Override
            public void onError(int errorCode, String responseString, JSONObject data) {
                EventBus.getDefault().post(new GetOrderInfoFromConfirmCodeErrorEvent(responseString));
            }
        });
        appointmentService.getOrderInfoFromConfirmCode(confirmCode);
    }
}

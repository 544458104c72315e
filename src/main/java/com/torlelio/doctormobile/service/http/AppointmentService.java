/*
 * Builds order requests to /doctorOrder. Today's and later notices, order detail, call status and
 * code lookup go as GET. Rejecting an order, placing or cancelling a call to the patient, and
 * confirming a code go as POST. Each method only fills the m action and its arguments;
 * BaseHttpService adds platform, token and device fields and passes the reply to the preset
 * response handler.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import org.androidannotations.annotations.EBean;

@EBean
public class AppointmentService extends BaseHttpService {
    public void getAppointmentTodayNotice() {
        RequestParams params = new RequestParams();
        params.put("m", "getTodayNoticeOrderList");
        get("/doctorOrder" ,params);
    }

    public void getOrderOtherNotice(int type) {
        // The order type is sent as its decimal text, so type 2 becomes "2".
        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(type));
        params.put("m", "getAfterTodayNoticeOrderListByOrderType");
        get("/doctorOrder" ,params);
    }

    public void getOrderNoticeDetail(String orderId) {
        RequestParams params = new RequestParams();
        params.put("m", "orderDetail");
        params.put("id", orderId);
        get("/doctorOrder" ,params);
    }

    public void requestRejectReason(String id, String applyReason, int price) {
        RequestParams params = new RequestParams();
        // Price is sent as text and type is fixed at 0. The operator name is read from the
        // nickname stored for the application context, not passed in.
        params.put("m", "rejectOrder");
        params.put("orderId", id);
        params.put("applyReason", applyReason);
        params.put("price", String.valueOf(price));
        params.put("operator", YihuSharedPrefrence.getNickname(ApplicationContext.getInstance()));
        params.put("type", 0);
        post("/doctorOrder" ,params);
    }

    //打电话给病人
    public void requestCallCustomer(String orderId) {
        // Starts a call to the patient of this order; the callSid used by the status and cancel
        // requests comes from elsewhere.
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("m", "phoneCall");
        post("/doctorOrder" ,params);
    }

    //根据callSid 取消电话呼叫
    public void requestCancelCallCustomer(String callSid) {
        // Cancels by callSid alone; no order id is sent.
        RequestParams params = new RequestParams();
        params.put("callSid", callSid);
        params.put("m", "phoneCallCancel");
        post("/doctorOrder" ,params);
    }

    public void getCallStauts(String orderId, String callSid) {
        // Status is queried with both the order id and the callSid of the call placed for it.
        RequestParams params = new RequestParams();
        params.put("m", "phoneCallStatus");
        params.put("callSid",callSid);
        params.put("orderId", orderId);
        get("/doctorOrder" ,params);
    }

    public void getOrderInfoFromConfirmCode(String confirmCode) {
        // Looks up an order by its confirm code with GET without confirming it; requestConfirmCode
        // posts the same code to confirm.
        RequestParams params = new RequestParams();
        params.put("m", "getOrderByCode");
        params.put("code", confirmCode);
        get("/doctorOrder" ,params);
    }

    public void requestConfirmCode(String code) {
        RequestParams params = new RequestParams();
        params.put("m", "confireOrder");
        params.put("code", code);
        post("/doctorOrder" ,params);
    }
}

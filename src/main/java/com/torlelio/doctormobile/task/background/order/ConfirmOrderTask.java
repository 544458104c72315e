/*
 * Confirms a batch of appointment orders one at a time. Each request's success handler reports the
 * confirmed order to the ConfirmAppointmentActivity that built the task, advances index and sends
 * the next request. A progress HUD shows how many are done out of the total. An error or failure
 * stops the chain and closes the HUD in its failure state, so later orders are left unsent.
 */
package com.torlelio.doctormobile.task.background.order;

import android.content.Context;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.appointment.ConfirmAppointmentActivity;
import com.torlelio.doctormobile.model.ConfirmOrder;
import com.torlelio.doctormobile.service.http.AppointmentService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.plugin.hud.ZProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EBean
public class ConfirmOrderTask
{
    @StringRes(R.string.tip_cert_upload)
    protected String TIP_CERT_UPLOAD;

    @Bean
    AppointmentService appointmentService;
    @RootContext
    Context context;

    /**
     * Position in confirmOrders of the order being confirmed, which is also how many orders this
     * batch has confirmed so far.
     */
    int index;
    List<ConfirmOrder> confirmOrders;
    private ZProgressHUD hud;

    List<ConfirmOrder> messageQueue = new ArrayList<>();
    boolean isRequesting = false;

    public void confirmOrder(ArrayList<ConfirmOrder> confirmOrders) {
        // Walks its own copy: the screen removes each confirmed order from its list.
        this.confirmOrders = new ArrayList<ConfirmOrder>(confirmOrders);
        hud = new ZProgressHUD(context);
        index = 0;
        // The count starts at 0 of N. For example, three orders show 0 and 3, then 1, 2 and 3 as
        // each request succeeds.
        hud.setMessage(String.format(TIP_CERT_UPLOAD, index, confirmOrders.size()));
        hud.show();

        sendRequest();
    }

    private void sendRequest() {
        // Once index reaches the size the batch is done. An empty list dismisses the HUD at once
        // without sending any request.
        if (index < confirmOrders.size()) {
            requestConfirmCode(confirmOrders.get(index).getConfirmCode());
        } else {
            hud.dismiss();
        }
    }

    private void requestConfirmCode(String text) {
        // A new handler is set for each order because index and the HUD message are updated inside
        // it. The next request is sent only from onSuccess, so each order waits until the previous
        // one succeeds.
        appointmentService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                ConfirmAppointmentActivity activity = (ConfirmAppointmentActivity) context;
                // index before the increment is the order just confirmed.
                activity.updateOrderListView(confirmOrders.get(index));

                index++;
                hud.setMessage(String.format(TIP_CERT_UPLOAD, index, confirmOrders.size()));
                sendRequest();
            }

            @Override
            public void onError(int errorCode, String description, JSONObject errorResponse) {
                hud.dismissWithFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismissWithFailure();
            }
        });

        appointmentService.requestConfirmCode(text);
    }

    protected void sendRequest(ConfirmOrder messageInfo) {
        if (isRequesting) return;
        isRequesting = true;
    }

    protected void notifyRequestAdded(ConfirmOrder messageInfo) {
        synchronized (messageQueue) {
            messageQueue.add(messageInfo);

            if (messageQueue.size() == 1) {
                sendRequest(messageQueue.get(0));
            }
        }
    }
}

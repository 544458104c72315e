/*
 * Wraps the phone-consultation HTTP calls. Each public method builds a one-off JSON response
 * handler, installs it on the injected PhoneService, and then issues the matching request. On
 * success, the handler turns the reply, or the values the caller sent, into an EventBus event for
 * subscribers elsewhere. Create and edit build their request bodies here as JSON text; the other
 * methods pass plain arguments to the service. In every method the handler is set before the
 * request call, so each reply reaches the handler built for that call.
 */
package com.torlelio.doctormobile.task.background.phone;

import android.content.Context;

import com.torlelio.doctormobile.event.PhoneDetailEvent;
import com.torlelio.doctormobile.event.RemovePhoneEvent;
import com.torlelio.doctormobile.event.SavePhoneEvent;
import com.torlelio.doctormobile.event.SavePhonePriceEvent;
import com.torlelio.doctormobile.event.SavePhoneTimeLimitEvent;
import com.torlelio.doctormobile.event.SwitchPhoneEvent;
import com.torlelio.doctormobile.event.SwitchPhoneItemEvent;
import com.torlelio.doctormobile.model.PhoneDetail;
import com.torlelio.doctormobile.service.http.PhoneService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class PhoneTask {
    /**
     * The injected HTTP service that receives both the response handler and the request. The
     * generated subclass assigns it.
     */
    @Bean
    PhoneService phoneService;

    /**
     * The root context. Every response handler built below is constructed with it.
     */
    @RootContext
    Context context;


    public void getSwitchPhoneStatus() {
        phoneService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply must carry an "item" object, because optJSONObject returns null when
                // it is missing and the reads below would then fail.
                JSONObject item = response.optJSONObject("item");
                boolean enabled = item.optBoolean("enabled");
                // The opt getters fall back to defaults for missing keys: "" for visitCondition,
                // and 0 for timeLimit and price. The nested "items" array is turned into details
                // by PhoneDetail.fromWebJson.
                EventBus.getDefault().post(new SwitchPhoneEvent(
                        true,
                        item.optString("visitCondition"),
                        item.optInt("timeLimit"),
                        item.optInt("price"),
                        PhoneDetail.fromWebJson(item.optJSONArray("items"))));
            }
        });

        phoneService.getSwitchPhoneStatus();
    }

    /**
     * Builds the create body with enabled always true. The days array is copied in order, so days
     * {1, 3, 5} becomes [1, 3, 5]. days must be non-null, because its length is read directly.
     */
    public void addPhone(long startTime,long endTime,int callLimit,int[] days) {
        JSONObject para = new JSONObject();
        try {
            para.put("enabled",true);
            para.put("startTime", startTime);
            para.put("endTime",endTime);
            para.put("callLimit",callLimit);
            JSONArray array = new JSONArray();
            for(int i=0;i<days.length;i++){
                array.put(days[i]);
            }
            para.put("days",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        phoneService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // SavePhoneEvent carries nothing from the reply. Subscribers learn only that the
                // save succeeded.
                EventBus.getDefault().post(new SavePhoneEvent());
            }
        });

        phoneService.savePhone(para.toString());
    }

    /**
     * Builds the same body as addPhone, but it adds the id and uses the caller's enabled flag
     * instead of forcing true.
     */
    public void editPhone(String id,boolean enabled,long startTime,long endTime,int callLimit,int[] days) {

        JSONObject para = new JSONObject();
        try {
            para.put("id",id);
            para.put("enabled",enabled);
            para.put("startTime",startTime);
            para.put("endTime",endTime);
            para.put("callLimit",callLimit);
            JSONArray array = new JSONArray();
            for(int i=0;i<days.length;i++){
                array.put(days[i]);
            }
            para.put("days",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        phoneService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // Edit posts the same SavePhoneEvent as create, so subscribers cannot tell the two
                // apart.
                EventBus.getDefault().post(new SavePhoneEvent());
            }
        });

        phoneService.editPhone(para.toString());
    }


    public void getPhoneDetail(String id) {
        phoneService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // Here fromWebJson is given the single "item" object, unlike the array passed in
                // getSwitchPhoneStatus.
                EventBus.getDefault().post(
                        new PhoneDetailEvent(PhoneDetail.fromWebJson(response.optJSONObject("item"))));
            }
        });

        phoneService.getPhoneDetail(id);
    }

    public void removePhone(String id) {
        phoneService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new RemovePhoneEvent());
            }
        });

        phoneService.removePhone(id);
    }

    /**
     * The position is not sent to the server. It is captured as final so the event can tell
     * subscribers which list row was switched.
     */
    public void switchPhoneItem(final int position,String id, final int enabled){
        phoneService.setResponseHandler(new JsonHttpResponseHandler(context,false,true){
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new SwitchPhoneItemEvent(position));
            }
        });
        phoneService.switchPhoneItem(id,enabled);
    }

    public void savePhonePrice(final int price){
        phoneService.setResponseHandler(new JsonHttpResponseHandler(context,true,true){
            @Override
            public void onSuccess(JSONObject response) {
                // The event echoes the price that was sent, not a value read from the reply.
                EventBus.getDefault().post(new SavePhonePriceEvent(price));
            }
        });
        phoneService.savePhonePrice(price);
    }

    public void savePhoneTimeLimit(final int count){

        phoneService.setResponseHandler(new JsonHttpResponseHandler(context,true,true){
            @Override
            public void onSuccess(JSONObject response) {
                // The event echoes the requested count rather than anything in the response.
                EventBus.getDefault().post(new SavePhoneTimeLimitEvent(count));
            }
        });
        phoneService.savePhoneTimeLimit(count);
    }
}

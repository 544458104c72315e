/*
 * Sends phone-consultation settings requests to "/consultant", each named by an "m" action. These
 * read the switch status, add, edit, fetch, remove or toggle a phone item by its id, and save the
 * phone price and time limit. Item data arrives as a caller-built info string.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EBean;

@EBean
public class PhoneService extends BaseHttpService {

    public PhoneService() {
        super();
    }

    public void getSwitchPhoneStatus() {
        RequestParams params = new RequestParams();
        params.put("m","phoneSwitchStatus");
        get("/consultant",params);
    }

    /**
     * The whole item is passed as one prepared string under "info".
     */
    public void savePhone(String info) {
        RequestParams params = new RequestParams();
        params.put("info",info);
        params.put("m","phoneItemSave");
        post("/consultant",params);
    }

    public void editPhone(String info) {
        RequestParams params = new RequestParams();
        params.put("info",info);
        params.put("m","phoneItemEdit");
        get("/consultant",params);
    }

    public void getPhoneDetail(String id) {
        RequestParams params = new RequestParams();
        params.put("m","phoneItem");
        params.put("itemId",id);
        post("/consultant",params);
    }

    public void removePhone(String id) {
        RequestParams params = new RequestParams();
        params.put("itemId",id);
        params.put("m","phoneItemRemove");
        post("/consultant",params);
    }

    /**
     * The item id picks which entry is toggled, and status is sent as an int.
     */
    public void switchPhoneItem(String id,int status) {
        RequestParams params = new RequestParams();
        params.put("itemId",id);
        params.put("status",status);
        params.put("m","phoneItemSwitch");
        post("/consultant",params);
    }

    /**
     * The price is put as an int, so fractional amounts cannot be expressed by this call.
     */
    public void savePhonePrice(int price) {
        RequestParams params = new RequestParams();
        params.put("price",price);
        params.put("m","phonePriceSave");
        post("/consultant",params);
    }

    public void savePhoneTimeLimit(int timeLimit) {
        RequestParams params = new RequestParams();
        params.put("timeLimit",timeLimit);
        params.put("m","phoneTimeLimitSave");
        post("/consultant",params);
    }
}

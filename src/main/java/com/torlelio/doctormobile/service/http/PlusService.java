/*
 * Builds the requests that add and list plus entries. Each request is tagged with an "m" value and
 * goes to "/consultant" through the inherited post or get.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EBean;

@EBean
public class PlusService extends BaseHttpService{

    public void addPlus(int customerId, String patientId, String patientName, long scheduleTime){
        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        // The patient id is sent under the key memberId, and the patient name under customerName.
        params.put("memberId", patientId);
        params.put("customerName", patientName);
        params.put("scheduleTime", scheduleTime);
        params.put("m", "plusPost");
        post("/consultant", params);
    }

    public void getPlusList(long startTime, int pageSize){
        RequestParams params = new RequestParams();
        params.put("m", "plusList");
        // The startTime argument is sent as scheduleTime, converted to a string first.
        params.put("scheduleTime", String.valueOf(startTime));
        params.put("pageSize", String.valueOf(pageSize));
        get("/consultant", params);
    }
}

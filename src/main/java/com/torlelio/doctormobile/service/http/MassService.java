/*
 * Sends group-message requests to "/consultant". saveMass posts a caller-built JSON message,
 * getMassList pages through sent messages with a createTime cursor, and getMassDetail fetches one
 * message by id.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EBean;

@EBean
public class MassService extends BaseHttpService {

    public MassService() {
        super();
    }

    public void saveMass(String json) {
        RequestParams params = new RequestParams();
        params.put("message", json);
        params.put("m", "groupMessageSend");
        post("/consultant", params);
    }

    /**
     * Both the cursor and the page size go out as text, so createTime 1000 and pageSize 20 are
     * sent as "1000" and "20".
     */
    public void getMassList(long createTime, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("m", "groupMessageList");
        params.put("createTime", String.valueOf(createTime));
        params.put("pageSize", String.valueOf(pageSize));
        get("/consultant", params);
    }

    public void getMassDetail(String massId) {
        RequestParams params = new RequestParams();
        params.put("m", "groupMessageView");
        params.put("messageId", massId);
        get("/consultant", params);
    }
}

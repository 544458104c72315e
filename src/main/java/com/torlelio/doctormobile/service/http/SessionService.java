/*
 * Sends session requests: loading messages, closing a session, listing and reading chat history,
 * and checking session status. Every method except loadMessage sends to "/consultant" with an "m"
 * value naming the action, and loadMessage uses its own path with no parameters.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EBean;

@EBean
public class SessionService extends BaseHttpService{

    /**
     *留言列表
     */
    public void loadMessage(){
        get("/service/session/consultant/messages/", null);
    }

    /**
     *结束会话
     */
    public void closeSession(int customerId){
        RequestParams params = new RequestParams();
        // customerId is put as an int here, while the get methods below convert it with
        // String.valueOf.
        params.put("customerId", customerId);
        params.put("m", "closeSession");
        post("/consultant", params);
    }

    /**
     *历史会话列表
     */
    public void loadChatHistory(int customerId, int page, int pageSize){
        RequestParams params = new RequestParams();
        params.put("m", "sessionHistoryList");
        params.put("customerId", String.valueOf(customerId));
        // page and pageSize are passed through unchanged, and nothing here checks their range.
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        get("/consultant", params);
    }

    /**
     *获取会话状态
     */
    public void getSessionStatus(int customerId){
        RequestParams params = new RequestParams();
        params.put("m", "sessionStatus");
        params.put("customerId", String.valueOf(customerId));
        get("/consultant", params);
    }

    /**
     * 历史会话
     * @param sessionId
     */
    public void getChatHistory(int sessionId){
        RequestParams params = new RequestParams();
        params.put("sessionId", String.valueOf(sessionId));
        params.put("m", "sessionHistoryContent");
        get("/consultant", params);
    }
}

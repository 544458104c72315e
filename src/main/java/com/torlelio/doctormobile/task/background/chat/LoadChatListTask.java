/*
 * Sends one page request for a customer's sessions and turns every outcome into exactly one
 * updateChatList call: the parsed list on success, an empty list on a server error or network
 * failure.
 */
package com.torlelio.doctormobile.task.background.chat;

import com.torlelio.doctormobile.activity.chat.MyChatListActivity;
import com.torlelio.doctormobile.model.ChatHistory;
import com.torlelio.doctormobile.service.http.SessionService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of a customer's past chat sessions (top-level "list" of {id, fee, dateline})
 * into MyChatListActivity.
 */
@EBean
public class LoadChatListTask {

    @RootContext
    protected MyChatListActivity context;

    @Bean
    protected SessionService httpSessionService;

    /**
     * page counts from 1.
     */
    public void locaChatHistoryList(int customerId, int page, int pageSize) {
        // The handler is set on the service bean right before the request it answers.
        httpSessionService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray list = json.optJSONArray("list");
                // A reply without "list" yields an empty page instead of null.
                context.updateChatList(list == null ? new ArrayList<ChatHistory>() : ChatHistory.fromWebJson(list));
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                super.onError(errorCode, failDesc, response);
                // An empty page ends the loading state and shows the empty tip.
                context.updateChatList(new ArrayList<ChatHistory>());
            }

            @Override
            public void onNetFailure() {
                // Same empty page as on a server error; no super call is made here.
                context.updateChatList(new ArrayList<ChatHistory>());
            }
        });
        // Arguments pass through unchanged, so page keeps its 1-based count.
        httpSessionService.loadChatHistory(customerId, page, pageSize);
    }
}

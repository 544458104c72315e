package com.torlelio.doctormobile.task.background.chat;

import com.torlelio.doctormobile.activity.ChatActivity;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.service.http.SessionService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the messages of one past session from the server and shows them in ChatActivity's
 * history mode. They are not stored locally.
 */
@EBean
public class GetChatHistoryTask {

    @RootContext
    protected ChatActivity context;

    @Bean
    protected SessionService httpSessionService;

    public void getChatHistory(final int customerId, final int sessionId) {
        httpSessionService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                context.updateChatHistoryView(toMessages(customerId, sessionId, json.optJSONArray("list")));
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                super.onError(errorCode, failDesc, response);
                context.updateChatHistoryView(new ArrayList<TalkDetail>());
            }

            @Override
            public void onNetFailure() {
                context.updateChatHistoryView(new ArrayList<TalkDetail>());
            }
        });
        httpSessionService.getChatHistory(sessionId);
    }

    /**
     * Each item: id (long), content (text, or the uploaded file name of an image or voice), type
     * (0 tip, 1 text, 2 image, 3 voice), direction (1 = sent by the doctor), dateStamp (seconds),
     * duration (seconds, voice). All are shown as read and delivered.
     */
    protected List<TalkDetail> toMessages(int customerId, int sessionId, JSONArray list) {
        List<TalkDetail> messages = new ArrayList<TalkDetail>();
        if (list == null) {
            return messages;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            TalkDetail t = new TalkDetail();
            t.setId(item.optLong("id"));
            t.setCid(customerId);
            t.setSid(sessionId);
            t.setContent(item.optString("content"));
            t.setType(item.optInt("type"));
            t.setOwn(item.optInt("direction") == 1 ? 1 : 0);
            t.setDateline(new Date(item.optLong("dateStamp") * 1000L));
            t.setDuration(item.optInt("duration"));
            t.setStatus(1);
            t.setCached(0);
            messages.add(t);
        }
        return messages;
    }
}

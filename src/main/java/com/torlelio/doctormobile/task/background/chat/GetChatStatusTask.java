package com.torlelio.doctormobile.task.background.chat;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.ChatActivity;
import com.torlelio.doctormobile.dao.TalkSession;
import com.torlelio.doctormobile.model.ChatSession;
import com.torlelio.doctormobile.model.converter.ChatDataConverter;
import com.torlelio.doctormobile.service.http.SessionService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * Asks the server for the customer's current session (item.sessionId, item.endTime in seconds,
 * 0 = none) when a chat opens without a known end time. The end time is stored on the local
 * session; a customer without one (a chat started from the patient's page) gets a session with a
 * status tip, so messages can be sent. Then ChatActivity builds its list and countdown.
 */
@EBean
public class GetChatStatusTask {

    @RootContext
    protected ChatActivity context;

    @Bean
    protected SessionService httpSessionService;

    @Bean
    protected com.torlelio.doctormobile.service.logic.SessionService logicSessionService;

    public void loadChatStatus(final int customerId, final String customerName, final String customerAvatar) {
        httpSessionService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject item = json.optJSONObject("item");
                int sessionId = item == null ? 0 : item.optInt("sessionId");
                long endTime = item == null ? 0 : item.optLong("endTime") * 1000L;
                saveStatus(customerId, customerName, customerAvatar, sessionId, endTime);
                context.updateEndtime(endTime);
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                super.onError(errorCode, failDesc, response);
                useStoredStatus(customerId);
            }

            @Override
            public void onNetFailure() {
                useStoredStatus(customerId);
            }
        });
        httpSessionService.getSessionStatus(customerId);
    }

    protected void saveStatus(int customerId, String customerName, String customerAvatar, int sessionId, long endTime) {
        if (logicSessionService.getTalkSession(customerId) != null) {
            logicSessionService.modifyChatSessionEndTime(customerId, new Date(endTime));
            return;
        }
        String tip = context.getString(endTime > System.currentTimeMillis()
                ? R.string.tip_session_in_progress : R.string.tip_session_not_open);
        ChatSession session = ChatDataConverter.convertChatSession(customerId, customerAvatar, customerName, tip, 0);
        session.setSessionId(sessionId);
        session.setEndTime(new Date(endTime));
        logicSessionService.saveUpdateSession(session);
        // The doctor is looking at the tip already.
        logicSessionService.clearSessionUnread(customerId);
    }

    /**
     * Without an answer the chat still opens, with the end time stored locally (0 when none).
     */
    protected void useStoredStatus(int customerId) {
        TalkSession session = logicSessionService.getTalkSession(customerId);
        context.updateEndtime(session == null || session.getEndtime() == null ? 0 : session.getEndtime().getTime());
    }
}

/*
 * Closes a chat session over HTTP and records the outcome as a local tip message in that
 * customer's chat. closeSession puts a response handler on the HTTP session service and then sends
 * the close request. On success it adds a tip with status 0 and the session-closed text. On an
 * error with a positive code it adds a tip carrying the server's description. addChatTip saves the
 * message through the logic session service, puts the returned id on it, and posts
 * ChatTipReceivedEvent so listeners receive the stored message.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.ChatTipReceivedEvent;
import com.torlelio.doctormobile.service.http.SessionService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class ChatActionTask {
	@RootContext
	Context context;
	
    @Bean
    protected SessionService httpSessionService;

    @Bean
    protected com.torlelio.doctormobile.service.logic.SessionService logicSessionService;


    public void closeSession(final int customerId) {
        // The handler is set on the service before the request so that this call's response is
        // routed to it.
        httpSessionService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                addChatTip(customerId, 0,  ChatActionTask.this.context.getString(R.string.tip_session_closed));
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                // Error codes of zero or below add no tip.
                if(errorCode > 0) {
                    addChatTip(customerId, errorCode, failDesc);
                }
            }
        });
        httpSessionService.closeSession(customerId);
    }

    protected void addChatTip(int customerId, int statusCode, String statusDesc) {
        TalkDetail chatTipMessage = new TalkDetail();
        chatTipMessage.setCid(customerId);
        chatTipMessage.setDateline(new Date());
        chatTipMessage.setContent(statusDesc);
        chatTipMessage.setType(0);

        long messageId = logicSessionService.saveChatMessage(chatTipMessage);
        // The id is set after saving so the posted event carries the stored message's id.
        chatTipMessage.setId(messageId);

        EventBus.getDefault().post(new ChatTipReceivedEvent(chatTipMessage));
    }

}

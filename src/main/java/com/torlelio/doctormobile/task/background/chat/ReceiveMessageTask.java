/*
 * Turns each in-app "message.in" broadcast into a chat update event. A singleton registers the
 * receiver after injection. onReceive reads the extras, many of which arrive as strings and are
 * parsed to numbers. If a stored TalkSession exists for the customer, it merges the extras with
 * it. It then builds one or two ChatMessages and posts a MessageReceivedViaSmackEvent whose list
 * always holds exactly one ChatSession.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.TalkSession;
import com.torlelio.doctormobile.event.MessageReceivedViaSmackEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.ChatMessage;
import com.torlelio.doctormobile.model.ChatSession;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.service.logic.SessionService;
import com.torlelio.doctormobile.service.logic.UserService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ReceiveMessageTask {

    @RootContext
    Context context;

    @Bean
    LoginUserManager userManager;

    @Bean
    SessionService sessionService;

    @Bean
    CustomerService customerService;

    @Bean
    UserService userService;


    private InMessageReceiver inMessageReceiver;

    /**
     * Runs after injection because registering the receiver needs the root context.
     */
    @AfterInject
    void init() {
        initSmack();
    }

    private void initSmack() {
        inMessageReceiver = new InMessageReceiver();
        IntentFilter inMessageIntentFilter = new IntentFilter("com.torlelio.doctormobile.message.in");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the flag keeps the receiver limited to broadcasts from this app;
            // older versions register without it.
            context.registerReceiver(inMessageReceiver, inMessageIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(inMessageReceiver, inMessageIntentFilter);
        }
    }


    private class InMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String messageId = data.getString("message_id");
            boolean isNotice = data.getBoolean("is_notice", false);

            String errorType = "";
            if (data.containsKey("error_type")) {
                errorType = data.getString("error_type");
            }

            String content = data.getString("body");

            // Defaults to -1 when "type" is absent. Unlike the fields below, this is read as an
            // int extra rather than parsed from a string.
            int contentType = -1;
            if (data.containsKey("type")) {
                contentType = data.getInt("type");
            }
            int cId = 0;
            if (data.containsKey("customer_id")) {
                // customer_id, gender, message_type, session_id and end_time are string extras.
                // Integer.parseInt or Long.parseLong throws NumberFormatException on a non-numeric
                // value, which ends onReceive before any event is posted.
                cId = Integer.parseInt(data.getString("customer_id"));
            }

            String cName = "";
            if (data.containsKey("customer_name")) {
                cName = data.getString("customer_name");
            }

            int gender = 0;
            if (data.containsKey("gender")) {
                gender = Integer.parseInt(data.getString("gender"));
            }

            String avatar = "";
            if (data.containsKey("avatar")) {
                avatar = data.getString("avatar");
            }

            int messageType = 0;
            if (data.containsKey("message_type")) {
                messageType = Integer.parseInt(data.getString("message_type"));
            }

            //关注消息
            if (messageType == 5) {
                contentType = 0;
                content = context.getString(R.string.text_customer_follow_info);
            }
            //否则获取用户姓名
            else{
                CustomerContact customerContact1 = customerService.findCustomerContact(cId);
                if(customerContact1!=null){
                    cName = customerContact1.getName();
                }
            }


            int fee = 0;
            if (data.containsKey("fee")) {
                // The fee is parsed as a double and truncated. For example, "12.80" becomes 12,
                // and "0.5" becomes 0, which counts the same as no fee in the fee != 0 tests
                // below.
                fee = (int) Double.parseDouble(data.getString("fee"));
            }

            int sessionId = 0;
            if (data.containsKey("session_id")) {
                sessionId = Integer.parseInt(data.getString("session_id"));
            }

            long endTime = 0;
            if (data.containsKey("end_time")) {
                // end_time and dateStamp are in seconds and are multiplied by 1000 below. For
                // example, 90 becomes new Date(90000).
                endTime = Long.parseLong(data.getString("end_time"));
            }
            long timeStamp = 0;
            if (data.containsKey("dateStamp")) {
                timeStamp = Long.parseLong(data.getString("dateStamp"));
            }

            // Looks up the stored session by customer id; null means this customer has no session
            // yet.
            TalkSession oldSession = sessionService.getTalkSession(cId);

            ChatSession session = new ChatSession();
            session.setUserId(cId);
            session.setPatientId("");
            // For a known customer, name and avatar always come from the stored session, not from
            // the extras. End time and session id come from the extras only when they are nonzero;
            // 0 keeps the stored value.
            if (oldSession != null) {
                session.setUserName(oldSession.getCname());
                session.setAvatar(oldSession.getAvatar());
                if (endTime == 0) {
                    session.setEndTime(oldSession.getEndtime());
                } else {
                    session.setEndTime(new Date(endTime * 1000));
                }
                if (sessionId == 0) {
                    session.setSessionId(oldSession.getSid());
                } else {
                    session.setSessionId(sessionId);
                }
                // If the fee extra was present, its truncated value decides, even when it
                // truncated to 0. If it was absent, the stored session's type must equal 1.
                session.setFree(data.containsKey("fee") ? fee != 0 : oldSession.getType() == 1);
            } else {
                // For a new customer, the extras are used: a missing end_time becomes the current
                // time, and a missing session_id stays 0.
                session.setUserName(cName);
                session.setAvatar(avatar);
                if (endTime == 0) {
                    session.setEndTime(new Date());
                } else {
                    session.setEndTime(new Date(endTime * 1000));
                }
                session.setFree(fee != 0);
                session.setSessionId(sessionId);

            }
            List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

            //开场白
            if (messageType == 6) {
                ChatMessage wcMessage = new ChatMessage();
                wcMessage.setContent(context.getString(R.string.text_customer_open_chat_info));
                // A missing or zero dateStamp falls back to the time of receipt.
                if (timeStamp == 0) {
                    wcMessage.setSendTime(new Date());
                } else {
                    wcMessage.setSendTime(new Date(timeStamp * 1000));
                }
                wcMessage.setType(0);   //类型
                chatMessages.add(wcMessage);

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setContent(content);
                if (timeStamp == 0) {
                    chatMessage.setSendTime(new Date());
                } else {
                    chatMessage.setSendTime(new Date(timeStamp * 1000));
                }
                chatMessage.setType(1);   //类型
                chatMessages.add(chatMessage);
            } else {
                // Every other message type produces a single message that carries contentType.
                // That value is -1 when "type" was absent and 0 for type 5.
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setContent(content);
                if (timeStamp == 0) {
                    chatMessage.setSendTime(new Date());
                } else {
                    chatMessage.setSendTime(new Date(timeStamp * 1000));
                }
                chatMessage.setType(contentType);   //类型
                chatMessages.add(chatMessage);
            }
            session.setMessages(chatMessages);

            List<ChatSession> sessions = new ArrayList<ChatSession>();
            sessions.add(session);

            // Subscribers on the default EventBus get a list containing just this one session.
            EventBus.getDefault().post(new MessageReceivedViaSmackEvent(sessions));
        }
    }

}

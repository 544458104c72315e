/*
 * Queues outgoing chat messages and sends them one at a time over an XMPP connection. Each send
 * call first stores a TalkDetail row with status 2 and updates the session preview, then appends a
 * SendMessage to messageQueue; only the head of the queue is handed to sendRequest. Text goes
 * straight to sendSmack, while images and audio are uploaded through mediaService and the returned
 * path becomes the message body. A broadcast carrying the packet ID of a sent message removes it,
 * marks it 1 and sends the next one. Any failure marks every queued message 3 and empties the
 * queue.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.YiHuLog;
import com.torlelio.doctormobile.asmack.listener.MessageInterceptor;
import com.torlelio.doctormobile.asmack.listener.MessageListener;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.asmack.service.XmppService;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.ChatTipReceivedEvent;
import com.torlelio.doctormobile.event.SendMessageErrorEvent;
import com.torlelio.doctormobile.event.SendMessageSuccessEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.model.chat.SendMessage;
import com.torlelio.doctormobile.service.http.MediaService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.service.logic.SessionService;
import com.torlelio.doctormobile.service.logic.UserService;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.http.Header;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;

/**
 * Singleton scope means every caller feeds the same messageQueue, which is what keeps sends
 * strictly one at a time across screens.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SendMessageViaSmackTask {
    @RootContext
    Context context;

    @Bean
    MediaService mediaService;

    @Bean
    SessionService sessionService;

    @Bean
    LoginUserManager userManager;

    @Bean
    UserService userService;

    /**
     * Pending messages in send order, with index 0 being the one in flight. Every access locks on
     * the list itself, because it is reached from the send methods, the upload callbacks and the
     * broadcast receiver.
     */
    List<SendMessage> messageQueue=new ArrayList<>();

    /**
     * Replaced on every sendSmack call, so it only ever refers to the most recent recipient.
     */
    private Chat chat;
    private int customerId;

    private SharedPreferences sharedPre;

    @AfterInject
    void init(){
        // Read by checkXMPPConnection for the stored "ac" credential and "user" JSON used to log
        // in again after a reconnect.
        sharedPre = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);

        outMessageReceiver=new OutMessageReceiver();
        IntentFilter intentFilter=new IntentFilter("com.torlelio.doctormobile.message.out");
        // From API 33 a receiver for a non-system broadcast must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED lets only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(outMessageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(outMessageReceiver, intentFilter);
        }
    }

    public void initSmack(int customerId){
        this.customerId=customerId;
    }

    /**
     * The row is saved before queuing so its database id travels in the SendMessage and can be
     * updated to 1 or 3 later. The returned detail still has status 2.
     */
    public TalkDetail sendText(int customerId,String text){
        TalkDetail detail=saveChatTextMessage(customerId,text);
        SendMessage message=new SendMessage(context,detail.getId(),customerId,text,1);
        notifyRequestAdded(message);
        return detail;
    }

    public void addTip(int customerId, String tip) {
        addChatTip(customerId, 1, tip);
    }

    /**
     * The duration is stored as 0 here; the type code 3 routes the message to uploadAudio in
     * sendRequest.
     */
    public TalkDetail sendAudio(int customerId,String path){
        TalkDetail detail=saveChatAudioMessage(customerId,path,0);
        SendMessage message=new SendMessage(context,detail.getId(),customerId,path,3);
        notifyRequestAdded(message);
        return detail;
    }

    public TalkDetail sendImage(int customerId,String path){
        TalkDetail detail=saveChatImageMessage(customerId, path);
        SendMessage message=new SendMessage(context,detail.getId(),customerId,path,2);
        notifyRequestAdded(message);
        return detail;
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    protected void sendRequest(SendMessage msg){
        // Stamped when the message actually starts sending, not when it was queued, so a message
        // that waited behind others carries its real send time into the dateStamp property.
        msg.setTimeStamp(System.currentTimeMillis());

        // 1: text, 2: image, 3: audio
        switch (msg.getType()){
            case 1:
                sendSmack(msg);
                break;
            case 2:
                uploadImage(msg);
                break;
            case 3:
                uploadAudio(msg);
                break;
        }
    }

    private void sendSmack(SendMessage msg){
        checkXMPPConnection();

        ChatManager cm= XmppConnection.getConnection().getChatManager();
        // The recipient JID is "0_" plus the customer id at the server name, e.g. customer 42
        // becomes "0_42@" followed by the server name.
        chat = cm.createChat("0_" + msg.getCustomerId() + "@" + ApplicationContext.getServerName(), null);
        try {
            Message message=new Message();
            // Text sends its typed content, while images and audio send the server path stored by
            // the upload callback in sendBody.
            if (msg.getType()== 1){
                message.setBody(msg.getContent());
            }else{
                message.setBody(msg.getSendBody());
            }

            message.setProperty("session_id",sessionService.getTalkSession(msg.getCustomerId()).getSid());
            message.setProperty("customer_id",String.valueOf(msg.getCustomerId()));
            message.setProperty("consultant_id",String.valueOf(userManager.getUser().getId()));
            message.setProperty("direction","1");
            message.setProperty("type",String.valueOf(msg.getType()));
            // Sent in whole seconds, e.g. a timestamp of 12345 ms gives 12.
            message.setProperty("dateStamp", msg.getTimeStamp() / 1000);

            message.setType(Message.Type.chat);
            // The packet ID is read after sendMessage and stored on the queued message; the
            // "message.out" broadcast later returns this ID, and messageSendSuccess matches on it.
            DeliveryReceiptManager.addDeliveryReceiptRequest(message);
            chat.sendMessage(message);
            msg.setSendMessageId(message.getPacketID());
        } catch (XMPPException e) {
            e.printStackTrace();
            // Both catch branches route to notifyRequestError, so any send failure fails the whole
            // queue rather than stalling it.
            notifyRequestError();
        } catch (Exception e) {
            e.printStackTrace();
            // not connected: marked failed like a failed upload, so it can be resent
            notifyRequestError();
        }
    }

    /**
     * smack连接
     */
    private void checkXMPPConnection(){
        if (!XmppConnection.isConnected()){
            // Handlers are removed before closing, while getConnection still returns the old
            // connection they were added to; after autoConnect they are added again to the new
            // one.
            clearInterceptorAndListener();
            XmppConnection.closeConnection();
            XmppConnection.autoConnect();
            initInterceptorAndListener();
            String ac = sharedPre.getString("ac","");
            // Login is attempted only when a non-empty "ac" and a stored user both exist;
            // otherwise the new connection stays unauthenticated.
            if (null != ac && ac.length() > 0) {
                String userJson = sharedPre.getString("user",null);
                if (null != userJson){
                    User user=User.fromLocalJSONString(userJson);
                    // The doctor logs in as "1_" plus the user id, e.g. user 7 becomes "1_7",
                    // mirroring the "0_" prefix used for customers.
                    String username="1_"+user.getId();
                    //认证
                    boolean isSuccess=XmppService.login(username,ac);
                    if (isSuccess){
                        YiHuLog.log("login-success");
                    }
                }
            }
        }
    }

    public void initInterceptorAndListener(){
        // Kept in static ApplicationContext fields so the next reconnect can find and remove
        // exactly these instances.
        ApplicationContext.mMessageInterceptor = new MessageInterceptor();
        ApplicationContext.mMessageListener = new MessageListener();

        XmppConnection.getConnection().addPacketInterceptor(ApplicationContext.mMessageInterceptor, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
        XmppConnection.getConnection().addPacketListener(ApplicationContext.mMessageListener, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
    }

    public void clearInterceptorAndListener(){
        if (ApplicationContext.mMessageInterceptor != null)
            XmppConnection.getConnection().removePacketInterceptor(ApplicationContext.mMessageInterceptor);
        if (ApplicationContext.mMessageListener != null)
            XmppConnection.getConnection().removePacketListener(ApplicationContext.mMessageListener);
    }

    private void uploadImage(final SendMessage message){
        // The handler lives on the shared mediaService, so it must be set immediately before
        // uploadImage for this message's callback to be the one that fires.
        mediaService.setResponseHandler(new JsonHttpResponseHandler(context,false,false) {
            @Override
            public void onSuccess(JSONObject response) {
                // optString yields an empty string when the response has no "path" key, and the
                // message is then sent with that empty body.
                message.setSendBody(response.optString("path"));
                sendSmack(message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, JSONObject errorDetail) {
                notifyRequestError();
            }

            @Override
            public void onFailure(int httpStatusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                notifyRequestError();
            }
        });
        mediaService.uploadImage(message.getContent(), YihuSharedPrefrence.getToken(context));
    }

    private void uploadAudio(final SendMessage message){
        // Works like uploadImage, but the file goes through uploadVoice.
        mediaService.setResponseHandler(new JsonHttpResponseHandler(context,false,false) {
            @Override
            public void onSuccess(JSONObject response) {
                message.setSendBody(response.optString("path"));
                sendSmack(message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, JSONObject errorDetail) {
                notifyRequestError();
            }

            @Override
            public void onFailure(int httpStatusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                notifyRequestError();
            }
        });
        mediaService.uploadVoice(message.getContent(),YihuSharedPrefrence.getToken(context));
    }

    private class OutMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds the XMPP packet ID that sendSmack stored through setSendMessageId.
            SendMessage message=messageSendSuccess(intent.getStringExtra("message_id"));
            if (message!=null){
                YiHuLog.log("messageId" + message.getSendMessageId());
            }
        }
    }
    private OutMessageReceiver outMessageReceiver;

    /**
     * Searches the queue for the entry whose packet ID matches, removes the first hit, marks its
     * row 1 and posts a success event. It then calls notifyRequestNext, which sends whatever is
     * now at the head of the queue.
     */
    private SendMessage messageSendSuccess(String messageId){
        SendMessage msg=null;
        //从消息队列中删除报文
        synchronized (messageQueue){
            for (int i = 0;i < messageQueue.size();i++){
                if (messageId.equals(messageQueue.get(i).getSendMessageId())){
                    msg=messageQueue.remove(i);
                    break;
                }
            }
        }

        if (null != msg){
            // 1: sent successfully
            updateMessageSendStatus(msg.getId(),1);
            EventBus.getDefault().post(new SendMessageSuccessEvent(msg.getId()));
        }

        notifyRequestNext();
        return msg;
    }

    private void updateMessageSendStatus(long messageId,int status){
        sessionService.modifyChatMessageStatus(messageId, status);
    }

    /**
     * 添加请求
     * @param msg
     */
    protected void notifyRequestAdded(SendMessage msg) {
        synchronized (messageQueue) {
            messageQueue.add(msg);

            // an earlier message still on its way sends this one when it is out
            if (messageQueue.size() == 1) {
                sendRequest(messageQueue.get(0));
            }
        }
    }

    protected void notifyRequestNext() {
        synchronized (messageQueue) {
            if (messageQueue.size() > 0) {
                sendRequest(messageQueue.get(0));
            }
        }
    }

    /**
     * Every queued entry, including ones never attempted, is marked 3 and reported. The queue is
     * then cleared so the next sendText, sendImage or sendAudio starts a fresh send.
     */
    protected void notifyRequestError() {
        synchronized (messageQueue) {
            for (SendMessage msg : messageQueue) {
                // 3: send failed
                updateMessageSendStatus(msg.getId(),3);
                EventBus.getDefault().post(new SendMessageErrorEvent(msg.getId()));
            }

            messageQueue.clear();
        }
    }

    protected TalkDetail saveChatTextMessage(int customerId, String content) {
        return saveChatTextMessage(customerId, content, 2);
    }

    /**
     * Stored with own set to 1 and type 1. The id returned by saveChatMessage is written back so
     * later status updates can find the row.
     */
    protected TalkDetail saveChatTextMessage(int customerId, String content, int stauts) {
        TalkDetail detail = new TalkDetail();
        detail.setCid(customerId);
        detail.setDateline(new Date());
        detail.setStatus(stauts);
        detail.setContent(content);
        //1:表示文本,2:表示图片,3:表示音频,0:表示提示
        detail.setType(1);
        detail.setOwn(1);
        long newMessageId = sessionService.saveChatMessage(detail);
        detail.setId(newMessageId);

        // Updates the session list preview with this content and type code, for example 1 for
        // text.
        sessionService.modifySessionLastTalk(customerId, content, detail.getType());

        return detail;
    }

    protected TalkDetail saveChatImageMessage(int customerId, String url) {
        TalkDetail detail = new TalkDetail();
        detail.setCid(customerId);
        detail.setDateline(new Date());
        detail.setStatus(2);
        detail.setContent(url);
        detail.setOwn(1);
        // Image and audio rows are marked cached because the content is a local file path at save
        // time.
        detail.setCached(1);
        detail.setType(2);

        long newMessageId = sessionService.saveChatMessage(detail);
        detail.setId(newMessageId);

        sessionService.modifySessionLastTalk(customerId, url, detail.getType());

        return detail;
    }

    protected TalkDetail saveChatAudioMessage(int customerId, String url, int time) {
        TalkDetail detail = new TalkDetail();
        detail.setCid(customerId);
        detail.setDateline(new Date());
        detail.setStatus(2);
        detail.setContent(url);
        detail.setCached(1);
        detail.setDuration(time);
        detail.setOwn(1);
        detail.setType(3);

        long newMessageId = sessionService.saveChatMessage(detail);
        detail.setId(newMessageId);

        sessionService.modifySessionLastTalk(customerId, url, detail.getType());

        return detail;
    }

    /**
     * Tips are saved with type 0 and posted as events only. They are never queued or sent, and the
     * session preview is left untouched.
     */
    protected void addChatTip(int customerId, int status, String tip) {
        TalkDetail detail = new TalkDetail();
        detail.setCid(customerId);
        detail.setDateline(new Date());
        detail.setContent(tip);
        //1:表示文本,2:表示图片,3:表示音频,0:表示提示
        detail.setType(0);

        long newMessageId = sessionService.saveChatMessage(detail);
        detail.setId(newMessageId);

        EventBus.getDefault().post(new ChatTipReceivedEvent(status, detail));
    }
}

/*
 * Queues outgoing chat messages and sends them to the server one at a time. Each send method first
 * stores the message locally with status 2 and updates the session's last talk, then appends a
 * SendMessage to messageQueue. Only the head of the queue is ever requested, and the shared
 * response handler set in init moves the queue forward. Success or a server-reported error marks
 * the head status 1, posts SendMessageSuccessEvent and sends the next head; a transport failure
 * retries the head and, past the retry limit, marks every queued message status 3. As a singleton,
 * it has one queue and one in-flight flag for the whole app.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;

import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.ChatTipReceivedEvent;
import com.torlelio.doctormobile.event.SendMessageErrorEvent;
import com.torlelio.doctormobile.event.SendMessageSuccessEvent;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.operator.SoundRecorder;
import com.torlelio.doctormobile.service.http.SessionService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.http.Header;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class SendMessageTask {
    @RootContext
    Context context;

    @Bean
    com.torlelio.doctormobile.service.logic.SessionService logicSessionService;
    @Bean
    SessionService httpSessionService;

    /**
     * First-in, first-out list of messages waiting for delivery. The head is the message being
     * sent and stays queued until its response arrives; the queue operations lock on the list
     * itself.
     */
    List<SendMessage> messageQueue = new ArrayList<SendMessage>();
    /**
     * True while an HTTP request is outstanding; sendRequest does nothing while it is set, which
     * keeps requests from overlapping.
     */
    boolean isRequesting = false;

    @AfterInject
    void init() {
        // This one handler serves every request, so each callback treats the response as belonging
        // to the queue head. Each callback clears isRequesting first, because otherwise
        // sendRequest would ignore the follow-up call.
        httpSessionService.setResponseHandler(new JsonHttpResponseHandler(context) {

            @Override
            public void onSuccess(JSONObject json) {
                isRequesting = false;
                SendMessage message = messageSendSuccess();
                // A positive statusCode inside a successful body still counts as delivered, but it
                // also records a tip in that customer's chat, for example statusCode 5 with its
                // statusDesc.
                if (json.optInt("statusCode") > 0) {
                    addChatTip(message.getCustomerId(), json.optInt("statusCode"), json.optString("statusDesc"));
                }
            }

            @Override
            public void onError(int statusCode, String statusDesc, JSONObject json) {
                isRequesting = false;
                // A server-reported error removes and completes the head instead of retrying it;
                // only a positive code adds a tip.
                SendMessage message = messageSendSuccess();
                if (statusCode > 0) {
                    addChatTip(message.getCustomerId(), statusCode, statusDesc);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                isRequesting = false;
                // A 200 that reaches onFailure means the server answered, so the head is treated
                // as delivered; any other status goes to the retry path.
                if (statusCode == 200) {
                    messageSendSuccess();
                } else {
                    reConnect();
                }
            }
        });
    }

    public TalkDetail sendText(int customerId, String content) {
        TalkDetail message = saveChatTextMessage(customerId, content);
        // The SendMessage reuses the id of the stored row, so later status updates and events
        // refer to the saved message.
        notifyRequestAdded(new SendMessage(message.getId(), customerId, content, 1));
        return message;
    }

    public TalkDetail addText(int customerId, String content) {
        // Stores a text message with status 1 straight away and queues no network send.
        TalkDetail message = saveChatTextMessage(customerId, content, 1);
        return message;
    }

    public void addTip(int customerId, String content) {
        // Records a local tip and posts it with code 1; nothing is sent to the server.
        addChatTip(customerId, 1, content);
    }

    public TalkDetail sendVoice(int customerId, String mediaId) {
        // Voice messages are always saved with a duration of 0 here.
        TalkDetail message = saveChatVoiceMessage(customerId, mediaId, 0);
        notifyRequestAdded(new SendMessage(message.getId(), customerId, mediaId, 3));
        return message;
    }

    public TalkDetail sendImage(int customerId, String mediaId) {
        TalkDetail message = saveChatImageMessage(customerId, mediaId);
        notifyRequestAdded(new SendMessage(message.getId(), customerId, mediaId, 2));
        return message;
    }

    private void updateMessageSendStatus(long talkId, int sendStatus) {
        logicSessionService.modifyChatMessageStatus(talkId, sendStatus);
    }

    /**
     * Removes the head under the queue lock, marks its stored row status 1, posts the success
     * event, then starts the next head. It returns the removed message so the callbacks can read
     * its customer id.
     */
    private SendMessage messageSendSuccess() {
        SendMessage message;
        synchronized (messageQueue) {
            message = messageQueue.remove(0);
        }
        if (message != null) {
            updateMessageSendStatus(message.getId(), 1);
            EventBus.getDefault().post(new SendMessageSuccessEvent(message.getId()));
        }
        notifyRequestNext();
        return message;
    }

    private void messageTipReceived(String content) {
    }

    // Retries the head of the queue up to three times, then fails the whole queue
    private void reConnect() {
        SendMessage message = messageQueue.get(0);
        // retryCount starts at 0, so a message gets a first attempt plus three retries: the fourth
        // failure sees 3 and fails the queue.
        if (message.getRetryCount() > 2) {
            notifyRequestError();
        } else {
            message.setRetryCount(message.getRetryCount() + 1);
            // onFailure has already cleared isRequesting, so this resend of the same head goes
            // through.
            sendRequest(message);
        }
    }

    protected TalkDetail saveChatTextMessage(int customerId, String content) {
        // Queued text starts at status 2, which becomes 1 on success or 3 on final failure.
        return saveChatTextMessage(customerId, content, 2);
    }

    protected TalkDetail saveChatTextMessage(int customerId, String content, int stauts) {
        TalkDetail message = new TalkDetail();
        message.setCid(customerId);

        message.setDateline(new Date());
        message.setStatus(stauts);
        message.setContent(content);
        message.setType(1);
        message.setOwn(1);
        long talkId = logicSessionService.saveChatMessage(message);
        message.setId(talkId);
        // Also updates the session's last talk with this content and type.
        logicSessionService.modifySessionLastTalk(customerId, content, message.getType());
        return message;
    }

    protected TalkDetail saveChatImageMessage(int customerId, String mediaId) {
        TalkDetail message = new TalkDetail();
        message.setCid(customerId);

        message.setDateline(new Date());
        message.setStatus(2);
        message.setContent(mediaId);
        message.setOwn(1);
        // Image messages are stored with cached set to 1 and the media id as content.
        message.setCached(1);
        message.setType(2);
        long talkId = logicSessionService.saveChatMessage(message);
        message.setId(talkId);
        logicSessionService.modifySessionLastTalk(customerId, mediaId, message.getType());
        return message;
    }

    protected TalkDetail saveChatVoiceMessage(int customerId, String mediaId, int duration) {
        TalkDetail message = new TalkDetail();
        message.setCid(customerId);
        message.setDateline(new Date());
        message.setStatus(2);
        message.setContent(mediaId);
        message.setCached(1);

        message.setDuration(duration);
        message.setOwn(1);
        message.setType(3);
        long talkId = logicSessionService.saveChatMessage(message);
        message.setId(talkId);
        logicSessionService.modifySessionLastTalk(customerId, mediaId, message.getType());
        return message;
    }

    protected void addChatTip(int customerId, int statusCode, String content) {
        TalkDetail message = new TalkDetail();
        message.setCid(customerId);

        message.setDateline(new Date());
        message.setContent(content);
        // Tips are stored as type 0 messages with no status or own flag, then posted with the
        // status code so listeners can act on it.
        message.setType(0);
        long talkId = logicSessionService.saveChatMessage(message);
        message.setId(talkId);

        EventBus.getDefault().post(new ChatTipReceivedEvent(statusCode, message));
    }


    protected void notifyRequestAdded(SendMessage message) {
        synchronized (messageQueue) {
            messageQueue.add(message);
            // A size of 1 after adding means the queue was empty and nothing is in flight, so this
            // message is sent now; otherwise it waits until notifyRequestNext reaches it.
            if (messageQueue.size() == 1) {
                sendRequest(messageQueue.get(0));
            }
        }
    }

    protected void notifyRequestNext() {
        synchronized (messageQueue) {
            // An empty queue ends the chain until the next notifyRequestAdded.
            if (messageQueue.size() > 0) {
                sendRequest(messageQueue.get(0));
            }
        }
    }

    protected void notifyRequestError() {
        synchronized (messageQueue) {
            // Fails the whole queue, not just the head: each queued row gets status 3 and an error
            // event. Clearing the list lets the next added message start a new chain.
            for (SendMessage message : messageQueue) {
                updateMessageSendStatus(message.getId(), 3);
                EventBus.getDefault().post(new SendMessageErrorEvent(message.getId()));
            }
            messageQueue.clear();
        }
    }

    protected void sendRequest(SendMessage message) {
        if (!isRequesting) {
            // Records when this attempt started, and is set again on each retry.
            message.setTimeStamp(System.currentTimeMillis());
            isRequesting = true;
            // 1 = text, 2 = image, 3 = voice
            switch (message.getType()) {
                case 1:
                    httpSessionService.sendText(message.getCustomerId(), message.getContent());
                    break;
                case 2:
                    httpSessionService.sendImage(message.getCustomerId(), message.getContent());
                    break;
                case 3:
                    httpSessionService.sendVoice(message.getCustomerId(), message.getContent());
                    break;
            }
        }
    }

    /**
     * Queue entry that pairs the stored row id with the content to send and its retry count; it is
     * an inner class so getContent can use the outer context.
     */
    private class SendMessage {
        long id;
        int customerId;
        String content;
        int type;

        long timeStamp;
        int retryCount;

        Date sendDate;

        public SendMessage() {

        }

        public SendMessage(long id, int customerId, String content, int type) {
            this.id = id;
            this.customerId = customerId;
            this.content = content;
            this.type = type;
            // sendDate is taken when the entry is built and is used later to find the media file.
            sendDate = new Date();
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getCustomerId() {
            return customerId;
        }

        public void setCustomerId(int customerId) {
            this.customerId = customerId;
        }

        // Media messages resolve to their local file path
        public String getContent() {
            // Any type other than 1, 2 or 3 gives an empty string.
            return type == 1 ? content :
                    type == 2 ? ChatImageManager.getMediaLocalPath(context, sendDate, content) :
                            type == 3 ? SoundRecorder.getSoundLocalPath(context, sendDate, content) : "";
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }
}

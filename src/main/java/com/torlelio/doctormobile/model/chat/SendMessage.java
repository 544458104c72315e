package com.torlelio.doctormobile.model.chat;

import android.content.Context;

import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.operator.SoundRecorder;

import java.util.Date;

/**
 * An outgoing chat message waiting in the send queue. id is the stored TalkDetail row, type 1
 * text, 2 image, 3 voice. For media the content is the media name; getContent resolves it to the
 * local file to upload, using the date the message was queued, so a retry finds the same file.
 * sendBody is the uploaded media path sent instead of the content, and sendMessageId the id of the
 * XMPP packet, matched when the server confirms delivery.
 */
public class SendMessage {

    private Context context;
    private long id;
    private int customerId;
    private String content;
    private int type;
    private Date sendDate;

    private long timeStamp;
    private String sendBody;
    private String sendMessageId;

    public SendMessage(Context context, long id, int customerId, String content, int type) {
        this.context = context;
        this.id = id;
        this.customerId = customerId;
        this.content = content;
        this.type = type;
        this.sendDate = new Date();
    }

    public long getId() {
        return id;
    }

    public int getCustomerId() {
        return customerId;
    }

    /**
     * Text for type 1, the local file path for images and voices, "" for any other type.
     */
    public String getContent() {
        return type == 1 ? content :
                type == 2 ? ChatImageManager.getMediaLocalPath(context, sendDate, content) :
                        type == 3 ? SoundRecorder.getSoundLocalPath(context, sendDate, content) : "";
    }

    public int getType() {
        return type;
    }

    /** When the message was last handed to the sender, in milliseconds. */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }

    public String getSendMessageId() {
        return sendMessageId;
    }

    public void setSendMessageId(String sendMessageId) {
        this.sendMessageId = sendMessageId;
    }
}

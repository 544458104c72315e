package com.torlelio.doctormobile.model;

import java.util.Date;

/**
 * A message as it arrives from the server, before ChatDataConverter turns it into a stored
 * TalkDetail. type: 0 tip, 1 text, 2 image, 3 voice. patientId is the sending patient (member),
 * if known.
 */
public class ChatMessage {

    private String content;
    private Date sendTime;
    private int type;
    private String patientId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}

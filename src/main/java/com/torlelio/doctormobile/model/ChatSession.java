package com.torlelio.doctormobile.model;

import java.util.Date;
import java.util.List;

/**
 * A conversation as it arrives from the server, with its new messages, before ChatDataConverter
 * turns it into a stored TalkSession. userId is the customer, patientId the member under that
 * customer ("" when unknown), sessionId the server session. free marks a free session.
 */
public class ChatSession {

    private int userId;
    private String patientId;
    private String userName;
    private String avatar;
    private int sessionId;
    private boolean free;
    private Date endTime;
    private List<ChatMessage> messages;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /** Oldest first; the last one is taken as the latest message. */
    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }
}

/*
 * Mutable holder for one TalkDetail message; the constructor and setMessage store the reference
 * directly, and getMessage returns the latest one stored.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.dao.TalkDetail;

public class OpenChatMessageLongClickEvent {
    private TalkDetail message;

    public OpenChatMessageLongClickEvent(TalkDetail message){
        this.message = message;
    }

    public void setMessage(TalkDetail message){
        this.message = message;
    }

    public TalkDetail getMessage(){
        return this.message;
    }
}

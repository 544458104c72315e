/*
 * Mutable pair of an int status code and a TalkDetail tip, both package-private, so classes in
 * this package can read or write them without the accessors.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.dao.TalkDetail;

public class ChatTipReceivedEvent {
    int statusCode;
    TalkDetail tip;

    /**
     * This constructor leaves statusCode at the int default of 0.
     */
    public ChatTipReceivedEvent(TalkDetail chatTip){
        this.tip=chatTip;
    }

    public ChatTipReceivedEvent(int statusCode, TalkDetail chatTip) {
        this.statusCode = statusCode;
        this.tip=chatTip;
    }

    public void setStatusCode(int statCode) {
        this.statusCode = statCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public TalkDetail getTip() {
        return tip;
    }

    public void setTip(TalkDetail tip) {
        this.tip = tip;
    }
}

/*
 * Wraps one int status, set by the constructor, with no setter afterward.
 */
package com.torlelio.doctormobile.event;

public class CallStatusEvent {
    private int status;

    public CallStatusEvent(int status){
        this.status = status;
    }

    public int getStatus(){
        return this.status;
    }
}

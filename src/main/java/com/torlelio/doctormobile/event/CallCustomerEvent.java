/*
 * Holds a single call sid string, fixed at construction and exposed read-only.
 */
package com.torlelio.doctormobile.event;

public class CallCustomerEvent {
    private String callSid;

    public CallCustomerEvent(String callSid){
        this.callSid = callSid;
    }

    public String getCallSid() {
        return callSid;
    }
}

package com.torlelio.doctormobile.event;

/**
 * The doctor's certification status as the server reports it (3 = certified) with the reason text.
 */
public class CertStatusReceivedEvent {
    private int status;
    private String reason;

    public CertStatusReceivedEvent(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}

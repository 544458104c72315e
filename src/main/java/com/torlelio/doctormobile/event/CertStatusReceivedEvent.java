package com.torlelio.doctormobile.event;

/**
 * The doctor's certification status as the server reports it (3 = certified). The reason text is
 * passed in but not kept: nothing reads it.
 */
public class CertStatusReceivedEvent {
    private int status;

    public CertStatusReceivedEvent(int status, String reason) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}

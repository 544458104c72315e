/*
 * Carries a patient id as a string, set once and exposed only through a getter.
 */
package com.torlelio.doctormobile.event;

public class OpenCustomerDetailEvent {
    private String patientId;
    public OpenCustomerDetailEvent(String patientId) {
        this.patientId=patientId;
    }

    public String getPatientId() {
        return patientId;
    }
}

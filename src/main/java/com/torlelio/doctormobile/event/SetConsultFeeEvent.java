/*
 * Holds a double fee, readable both directly and through getFee.
 */
package com.torlelio.doctormobile.event;

public class SetConsultFeeEvent {
    public double fee;

    public SetConsultFeeEvent(double fee){
        this.fee = fee;
    }

    public double getFee() {
        return fee;
    }

}

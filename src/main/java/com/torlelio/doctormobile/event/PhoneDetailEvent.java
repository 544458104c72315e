/*
 * Wraps one PhoneDetail reference fixed by the constructor; there is no setter, and the getter
 * returns that same object.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.PhoneDetail;

public class PhoneDetailEvent {
    private PhoneDetail phoneDetail;

    public PhoneDetailEvent(PhoneDetail phoneDetail){
        this.phoneDetail = phoneDetail;
    }

    public PhoneDetail getPhoneDetail(){
        return this.phoneDetail;
    }
}

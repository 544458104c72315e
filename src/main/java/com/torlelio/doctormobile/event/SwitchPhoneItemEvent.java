/*
 * Carries a single int position, fixed at construction and exposed only for reading.
 */
package com.torlelio.doctormobile.event;

public class SwitchPhoneItemEvent {
    private int position;
    public SwitchPhoneItemEvent(int position){
        this.position = position;
    }

    public int getPosition(){
        return this.position;
    }
}

/*
 * Carries one int position, fixed at construction and only readable afterward.
 */
package com.torlelio.doctormobile.event;

public class ConfirmCodeEvent {
    private int position;

    public ConfirmCodeEvent(int position){
        this.position = position;
    }

    public int getPosition(){
        return this.position;
    }
}

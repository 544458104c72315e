/*
 * Holds one int position, set by the constructor and returned unchanged by its getter.
 */
package com.torlelio.doctormobile.event;

public class SwitchVisitItemEvent {
    private int position;
    public SwitchVisitItemEvent(int position){
        this.position = position;
    }

    public int getPosition(){
        return this.position;
    }
}

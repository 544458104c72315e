/*
 * Wraps a single int time limit, stored once in the constructor and only readable afterward.
 */
package com.torlelio.doctormobile.event;

public class SavePhoneTimeLimitEvent {
    private int timeLimit;

    public SavePhoneTimeLimitEvent(int timeLimit){
        this.timeLimit = timeLimit;
    }

    public int getTimeLimit(){
        return this.timeLimit;
    }
}

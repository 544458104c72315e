/*
 * Stores an int time limit in a public field that getTimeLimit also exposes.
 */
package com.torlelio.doctormobile.event;

public class SetTimeLimitEvent {
    public int timeLimit;

    public SetTimeLimitEvent(int timeLimit){
        this.timeLimit = timeLimit;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

}

/*
 * Holds an ArrayList of FollowUpRecord entries that setRecords may replace; the constructor and
 * the setter both keep the caller's list reference, so getRecords returns it without a copy.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.FollowUpRecord;

import java.util.ArrayList;

public class RecordDetailEvent {
    private ArrayList<FollowUpRecord> records;

    public RecordDetailEvent(ArrayList<FollowUpRecord> records){
        this.records = records;
    }

    public void setRecords(ArrayList<FollowUpRecord> records){
        this.records = records;
    }

    public ArrayList<FollowUpRecord> getRecords(){
        return this.records;
    }
}

/*
 * Bundles a boolean status, a visit condition string, an int time limit, an int price and a
 * PhoneDetail list, all fixed by one constructor and exposed through read-only getters; the list
 * is kept by reference.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.PhoneDetail;

import java.util.ArrayList;

public class SwitchPhoneEvent {
    private boolean currentStauts;
    private String visitCondition;
    private int timeLimit;
    private int price;
    private ArrayList<PhoneDetail> phoneList;
    /**
     * Parameters run status, condition, time limit, price, list; the assignments below are
     * independent, so their different order has no effect.
     */
    public SwitchPhoneEvent(boolean currentStauts, String visitCondition,int timeLimit,int price,ArrayList<PhoneDetail> phoneList){
        this.visitCondition = visitCondition;
        this.timeLimit = timeLimit;
        this.price = price;
        this.phoneList = phoneList;
        this.currentStauts = currentStauts;
    }

    public boolean getCurrentStatus(){
        return this.currentStauts;
    }

    public String getVisitCondition(){
        return this.visitCondition;
    }

    public int getPrice(){
        return this.price;
    }

    public ArrayList<PhoneDetail> getPhoneList(){
        return this.phoneList;
    }

    public int getTimeLimit(){
        return this.timeLimit;
    }
}

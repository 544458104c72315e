/*
 * Bundles a boolean status, a visit condition string, an int price and a VisitDetail list, set
 * together by the sole constructor and exposed only through getters; the list reference is shared,
 * not copied.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.VisitDetail;

import java.util.ArrayList;

public class SwitchVisitEvent {
    private boolean currentStauts;
    private String visitCondition;
    private int price;
    private ArrayList<VisitDetail> visitList;
    /**
     * Arguments run status, condition, price, list; each field assignment is independent, so their
     * order below is irrelevant.
     */
    public SwitchVisitEvent(boolean currentStauts,String visitCondition,int price,ArrayList<VisitDetail> visitList){
        this.visitCondition = visitCondition;
        this.price = price;
        this.visitList = visitList;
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

    public ArrayList<VisitDetail> getVisitList(){
        return this.visitList;
    }
}

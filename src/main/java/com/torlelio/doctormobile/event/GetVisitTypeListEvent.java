/*
 * Carries a VisitType ArrayList, stored as the same reference the constructor receives; there is
 * no setter, but callers can still change the returned list itself.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.VisitType;

import java.util.ArrayList;

public class GetVisitTypeListEvent {

    private ArrayList<VisitType> visitTypeArrayList;
    public GetVisitTypeListEvent(ArrayList<VisitType> visitTypeArrayList){
        this.visitTypeArrayList = visitTypeArrayList;
    }
    public ArrayList<VisitType> getVisitTypeArrayList(){
        return this.visitTypeArrayList;
    }
}

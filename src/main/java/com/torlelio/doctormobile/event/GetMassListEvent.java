/*
 * Holds a MassDetail list by reference: the getter returns the very ArrayList passed in, so
 * changes made by either side are shared.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.MassDetail;

import java.util.ArrayList;

public class GetMassListEvent {
    private ArrayList<MassDetail> massList;

    public GetMassListEvent(ArrayList<MassDetail> massList){
        this.massList = massList;
    }

    public ArrayList<MassDetail> getMassList(){
        return this.massList;
    }
}

/*
 * Mutable holder for one MassDetail; the constructor and setter store the given reference as is,
 * and the getter returns that same object, null included.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.MassDetail;

public class GetMassDetailEvent {
    private MassDetail massDetail;

    public GetMassDetailEvent(MassDetail massDetail){
        this.massDetail = massDetail;
    }

    public void setMassDetail(MassDetail massDetail){
        this.massDetail = massDetail;
    }

    public MassDetail getMassDetail(){
        return this.massDetail;
    }
}

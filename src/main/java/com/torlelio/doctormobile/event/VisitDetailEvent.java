/*
 * Mutable holder for one VisitDetail; setVisitDetail can replace the reference given to the
 * constructor, and getVisitDetail returns whichever was stored last.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.VisitDetail;

public class VisitDetailEvent {
    private VisitDetail visitDetail;
    public VisitDetailEvent(VisitDetail visitDetail){
        this.visitDetail = visitDetail;
    }

    public void setVisitDetail(VisitDetail visitDetail){
        this.visitDetail = visitDetail;
    }

    public VisitDetail getVisitDetail(){
        return this.visitDetail;
    }
}

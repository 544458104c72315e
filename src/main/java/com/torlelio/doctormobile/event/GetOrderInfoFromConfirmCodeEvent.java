/*
 * Pairs a confirm code string with a ConfirmOrder; both are set together in the constructor,
 * neither has a setter, and the getters return the stored references.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.ConfirmOrder;

public class GetOrderInfoFromConfirmCodeEvent {
    private String confirmCode;
    private ConfirmOrder order;

    public  GetOrderInfoFromConfirmCodeEvent(String confirmCode, ConfirmOrder order){
        this.confirmCode = confirmCode;
        this.order = order;
    }

    public String getConfirmCode(){
        return this.confirmCode;
    }
    public ConfirmOrder getOrder(){
        return this.order;
    }
}

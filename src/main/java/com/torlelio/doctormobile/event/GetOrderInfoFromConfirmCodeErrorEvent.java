/*
 * Carries one error string, set once by the constructor and returned unchanged by its getter.
 */
package com.torlelio.doctormobile.event;

public class GetOrderInfoFromConfirmCodeErrorEvent {
    private String error;

    public GetOrderInfoFromConfirmCodeErrorEvent(String error){
        this.error = error;
    }

    public String getError(){
        return error;
    }

}

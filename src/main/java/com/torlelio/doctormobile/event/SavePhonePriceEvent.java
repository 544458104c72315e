/*
 * Carries one int price, set at construction and read back unchanged.
 */
package com.torlelio.doctormobile.event;

public class SavePhonePriceEvent {
    private int price;
    public SavePhonePriceEvent(int price){
        this.price = price;
    }
    public int getPrice(){
        return this.price;
    }
}

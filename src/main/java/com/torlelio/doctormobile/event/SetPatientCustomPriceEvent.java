package com.torlelio.doctormobile.event;

/**
 * The doctor's price for one patient was saved: -1 none, 0 free, else the amount.
 */
public class SetPatientCustomPriceEvent {
    private double price;

    public SetPatientCustomPriceEvent(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}

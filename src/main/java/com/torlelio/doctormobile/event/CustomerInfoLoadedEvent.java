package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.Customer;

/**
 * Carries the patient details loaded from the server.
 */
public class CustomerInfoLoadedEvent {
    private Customer customer;

    public CustomerInfoLoadedEvent(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }
}

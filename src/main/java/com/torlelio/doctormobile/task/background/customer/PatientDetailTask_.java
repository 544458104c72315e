/*
 * Concrete PatientDetailTask that binds a Context and then wires both customer services from it in
 * init_.
 */
package com.torlelio.doctormobile.task.background.customer;

import android.content.Context;

import com.torlelio.doctormobile.service.http.CustomerService_;

public final class PatientDetailTask_
    extends PatientDetailTask
{

    private Context context_;

    private PatientDetailTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static PatientDetailTask_ getInstance_(Context context) {
        return new PatientDetailTask_(context);
    }

    private void init_() {
        httpCustomerService = CustomerService_.getInstance_(context_);
        logicCustomerService = com.torlelio.doctormobile.service.logic.CustomerService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and re-creates both services against it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

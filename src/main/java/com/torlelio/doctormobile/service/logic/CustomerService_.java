/*
 * Supplies CustomerService with a daoManager. getInstance_ builds a new instance on each call, and
 * init_ gets GreenDaoManager_ for the stored context.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;

import com.torlelio.doctormobile.manager.GreenDaoManager_;

public final class CustomerService_
        extends CustomerService
{
    private Context context_;

    private CustomerService_(Context context) {
        context_ = context;
        init_();
    }

    public static CustomerService_ getInstance_(Context context) {
        return new CustomerService_(context);
    }

    private void init_() {
        daoManager = GreenDaoManager_.getInstance_(context_);
    }

    /**
     * rebind stores a new context and gets daoManager again with it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

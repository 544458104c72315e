/*
 * Supplies CustomerService with a context and collaborators. getInstance_ builds a new instance on
 * every call, and its constructor runs init_ to fill the inherited appContext, deviceManager and
 * context fields. rebind swaps in another context and reruns init_.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class CustomerService_
    extends CustomerService
{

    private Context context_;

    private CustomerService_(Context context_) {
        this.context_ = context_;

        init_();
    }

    public static CustomerService_ getInstance_(Context context_) {
        return new CustomerService_(context_);
    }

    private void init_() {
        appContext = ApplicationContext_.getInstance();
        deviceManager = DeviceManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Supplies OrderService with a context and collaborators. getInstance_ builds a new instance on
 * every call, and its constructor runs init_ to fill the inherited appContext, deviceManager and
 * context fields. rebind swaps in another context and reruns init_.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class OrderService_
    extends OrderService
{

    private Context context_;

    private OrderService_(Context context_) {
        this.context_ = context_;

        init_();
    }

    public static OrderService_ getInstance_(Context context_) {
        return new OrderService_(context_);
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

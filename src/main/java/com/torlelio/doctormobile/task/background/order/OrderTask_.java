/*
 * Creates an OrderTask for a Context and fills its httpOrderService and context fields in init_.
 * rebind reruns init_, so a new Context also gets its own order service instance.
 */
package com.torlelio.doctormobile.task.background.order;

import android.content.Context;

import com.torlelio.doctormobile.service.http.OrderService_;

public final class OrderTask_
    extends OrderTask
{

    private Context context_;

    private OrderTask_(Context context) {
        context_ = context;
        init_();
    }

    public static OrderTask_ getInstance_(Context context) {
        return new OrderTask_(context);
    }

    private void init_() {
        httpOrderService = OrderService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

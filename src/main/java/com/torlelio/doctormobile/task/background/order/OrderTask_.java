package com.torlelio.doctormobile.task.background.order;

import android.content.Context;
import android.util.Log;

import com.torlelio.doctormobile.activity.order.NewMyOrderActivity;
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
        // The root context is assigned only from a NewMyOrderActivity. Any other context is logged
        // as a warning, does not throw, and leaves the field unset.
        if (context_ instanceof NewMyOrderActivity) {
            context = ((NewMyOrderActivity) context_);
        } else {
            Log.w("OrderTask_", ((("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext NewMyOrderActivity won't be populated"))) ;
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

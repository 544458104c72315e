/*
 * Creates an OrderMessageTask for a Context, wires in its message service, and registers itself so
 * that onViewChanged looks up the two TextViews by id. Both update methods are overridden to post
 * the base versions to a main-looper Handler, so the views are changed on the UI thread whichever
 * thread calls them.
 */
package com.torlelio.doctormobile.task.background.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.service.logic.OrderMessageService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderMessageTask_
    extends OrderMessageTask
    implements OnViewChangedListener
{

    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;

    private OrderMessageTask_(Context context) {
        context_ = context;
        init_();
    }

    public static OrderMessageTask_ getInstance_(Context context) {
        return new OrderMessageTask_(context);
    }

    private void init_() {
        // rebind runs init_ again and so registers this task a second time.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        orderMessageService = OrderMessageService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvAppointmentTip = (TextView) hasViews.findViewById(R.id.tvAppointmentTip);
        tvAppointmentCount = (TextView) hasViews.findViewById(R.id.tvAppointmentCount);
    }

    @Override
    public void updateAppointmentCountView() {
        // The update runs later on the main thread, not before this method returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                OrderMessageTask_.super.updateAppointmentCountView();
            }
        });
    }

    @Override
    public void updateAppointmentTipView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                OrderMessageTask_.super.updateAppointmentTipView();
            }
        });
    }

}

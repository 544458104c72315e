/*
 * Builds a SocketTask tied to one Android Context. The constructor and rebind both run init_,
 * which fills the inherited notification manager, login-user manager, order-message service and
 * context fields from that Context.
 */
package com.torlelio.doctormobile.task.background;

import android.app.NotificationManager;
import android.content.Context;

import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.service.logic.OrderMessageService_;

public final class SocketTask_ extends SocketTask {
    private Context context_;

    private SocketTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new object on every call, so callers never share one instance.
     */
    public static SocketTask_ getInstance_(Context context) {
        return new SocketTask_(context);
    }

    private void init_() {
        notificationManager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        loginUserManager = LoginUserManager_.getInstance_(context_);
        orderMessageLogicService = OrderMessageService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps the Context and reruns init_, so every dependent field is rebuilt from the new
     * Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

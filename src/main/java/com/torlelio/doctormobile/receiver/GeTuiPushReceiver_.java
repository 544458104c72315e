/*
 * Before each broadcast reaches the parent's onReceive, sets the parent's notification manager and
 * consultant service from that broadcast's context.
 */
package com.torlelio.doctormobile.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torlelio.doctormobile.service.http.ConsultantService_;

public final class GeTuiPushReceiver_ extends GeTuiPushReceiver {

    private void init_(Context context) {
        notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        consultantService = ConsultantService_.getInstance_(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Must run before super.onReceive so the parent's handling sees both fields set; they are
        // rebuilt on every broadcast.
        init_(context);
        super.onReceive(context, intent);
    }

}

/*
 * Dispatches each push broadcast on its int "action" extra. A client id is sent to the server
 * through ConsultantService with a silent handler. A message payload is decoded as UTF-8 and shown
 * as a notification that brings the main tab screen forward with ACTION_FROMALERT. The two fields
 * are injected by AndroidAnnotations before onReceive runs.
 */
package com.torlelio.doctormobile.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.YiHuLog;
import com.torlelio.doctormobile.activity.MainTabActivity;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.SystemService;
import org.json.JSONObject;

/**
 * Receives the push service's broadcasts (action "com.igexin.sdk.action.<appid>"). The Bundle
 * extra "action" tells what came: the client id, which is registered with the server so pushes
 * reach this doctor, or a message payload, which is shown as a notification that opens the main
 * screen.
 */
@EReceiver
public class GeTuiPushReceiver extends BroadcastReceiver {

    /**
     * "action" value of a message payload (byte[] extra "payload").
     */
    public static final int GET_MSG_DATA = 10001;
    /**
     * "action" value of the client id (String extra "clientid").
     */
    public static final int GET_CLIENTID = 10002;
    /**
     * MainTabActivity cancels this id when opened from the notification.
     */
    public static final int NOTIFICATION_ID = 49828145;

    /**
     * The channel is created on API 26 and up each time a notification is shown; recreating a
     * channel with the same id keeps the existing one.
     */
    private static final String CHANNEL_ID = "push";

    @SystemService
    NotificationManager notificationManager;

    /**
     * The response handler is set on this bean before each request, so the one set in pushClientId
     * serves the request that follows it.
     */
    @Bean
    ConsultantService consultantService;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // A missing "action" reads as 0 and falls to default, so unrelated broadcasts are ignored.
        switch (bundle.getInt("action")) {
            case GET_CLIENTID:
                pushClientId(context, bundle.getString("clientid"));
                break;
            case GET_MSG_DATA:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    showNotification(context, toText(payload));
                }
                break;
            default:
                break;
        }
    }

    private void pushClientId(Context context, final String clientId) {
        // A null or empty id is not sent to the server.
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        // No tips: this runs in the background.
        consultantService.setResponseHandler(new JsonHttpResponseHandler(context, false, false) {
            @Override
            public void onSuccess(JSONObject json) {
                YiHuLog.log("push", "client id registered: " + clientId);
            }
        });
        // Must come after setResponseHandler so that this request reports to the handler set just
        // above.
        consultantService.pushClientId(clientId);
    }

    private void showNotification(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Intent intent = new Intent(context, MainTabActivity_.class);
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP with
        // CLEAR_TOP reuses a running main screen and clears what sits above it instead of stacking
        // a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(MainTabActivity.ACTION_FROMALERT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent,
        // updated in place; FLAG_IMMUTABLE is required from API 31.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // Notification channels exist only from API 26; older versions build without one and take
        // sound and lights from setDefaults.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.text_push_channel_name), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis());
        Notification notification;
        // Builder.build() exists only from API 16; older versions use getNotification.
        if (Build.VERSION.SDK_INT < 16) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        // The fixed id makes each new push replace the previous notification instead of adding
        // another.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * The catch only satisfies the checked exception, since every Java platform supports UTF-8;
     * the fallback then decodes with the platform default charset.
     */
    private static String toText(byte[] payload) {
        try {
            return new String(payload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(payload);
        }
    }
}

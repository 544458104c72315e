/*
 * Keeps a WebSocket connection that receives order messages. connectWebSocket builds or reuses a
 * client; its open callback sends a connect frame and a subscribe frame built from the logged-in
 * user, and its message callback parses the payload. Only entries of type "order" are kept; they
 * are shown as one system notification and then passed to OrderMessageService for saving. A close
 * started by the server drops the client and connects again through the same method.
 */
package com.torlelio.doctormobile.task.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.dao.OrderMessage;
import com.torlelio.doctormobile.event.ShowOrderMessageNotificationEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.service.logic.OrderMessageService;
import com.torlelio.doctormobile.util.DateDisplay;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：socket 的通知相关代码
 */
@EBean
public class SocketTask {

    /**
     * A single client shared by all callbacks. It is replaced when null or closed, and set to null
     * on a server-side close.
     */
    private WebSocketClient mWebSocketClient;

    @Bean
    LoginUserManager loginUserManager;

    @RootContext
    Context context;

    @SystemService
    NotificationManager notificationManager;

    @Bean
    OrderMessageService orderMessageLogicService;

    /**
     * 连接socket服务器
     */
    public void connectWebSocket() {
        URI uri;
        try {
            // A malformed address from ApplicationContext.getSocketSite prints the stack trace and
            // returns without connecting.
            uri = new URI(ApplicationContext.getSocketSite());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        try {
            // A new client is built only when none exists or the old one is closed; a client in
            // any other state is reused.
            if (mWebSocketClient == null || mWebSocketClient.getConnection().getReadyState().equals(WebSocket.READYSTATE.CLOSED)) {
                mWebSocketClient = new WebSocketClient(uri) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        Log.i("1Hu_Socket", "Opened");
                        sendSocketMessage();
                    }

                    @Override
                    public void onMessage(String s) {
                        Log.i("1Hu_Socket", s);
                        onReceiveMessage(s);
                    }

                    @Override
                    public void onClose(int i, String s, boolean b) {
                        Log.i("1Hu_Socket", "Closed " + s);
                        // The server ended an open connection: a new client connects again.
                        if (b) {
                            mWebSocketClient = null;
                            connectWebSocket();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.i("1Hu_Socket", "Error " + e.getMessage());
                    }
                };
            }

            // Skips connect when the connection is already open, so repeated calls on a live
            // connection change nothing.
            if (!mWebSocketClient.getConnection().getReadyState().equals(WebSocket.READYSTATE.OPEN)) {
                mWebSocketClient.connect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 发送连接建立的消息
     */
    private void sendSocketMessage() {
        // Without a logged-in user no frames are sent, and the socket stays open but unsubscribed.
        if (loginUserManager == null || loginUserManager.getUser() == null) {
            return;
        }
        // Joins nickname and user id, e.g. "doc" and 42 give "doc_42"; the result is both the
        // subscriber id and the channel name.
        String socketId = String.format("%s_%d", loginUserManager.getUser().getNickName(), loginUserManager.getUser().getId());
        if (mWebSocketClient == null) {
            return;
        }
        JSONObject connectObject = new JSONObject();
        try {
            connectObject.put("type", "connect");
            connectObject.put("subscriber_id", socketId);
            connectObject.put("platform", "android");
            // The connect frame goes first and the subscribe frame second, each in its own try, so
            // a JSON error in one does not stop the other.
            mWebSocketClient.send(connectObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject subsObject = new JSONObject();
        try {
            subsObject.put("type", "subscribe");
            subsObject.put("channel", socketId);
            mWebSocketClient.send(subsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onReceiveMessage(String message) {
        try {
            //解析message
            JSONObject messageObject = new JSONObject(message);
            // Reads the "message" array of the payload; a list with no entries ends handling with
            // nothing shown or saved.
            List<OrderMessage> orderList = OrderMessage.parseOrderMessageList(messageObject.optJSONArray("message"));
            //弹出本地消息
            if (orderList.size() == 0) {
                return;
            }
            //只取订单信息来展示notification
            for (int i = 0; i < orderList.size();) {
                // Filters in place. The index moves on only when an order is kept, because remove
                // shifts the next entry into slot i. For example, [order, other, order] becomes
                // [order, order] after three iterations.
                if ("order".equals(orderList.get(i).getType())) {
                    i++;
                } else {
                    orderList.remove(i);
                }
            }
            // If no order remains, the text is empty and no notification appears, yet the empty
            // list is still handed to saveOrderMessages.
            showNotification(orderList);
            //保存message
            orderMessageLogicService.saveOrderMessages(orderList);
        } catch (JSONException e) {
            Log.e("1Hu_Socket", "Parse message failed", e);
        } catch (Exception e)
        {
            // Any other exception, including one thrown while saving, is logged and not passed
            // back to the socket callback.
            Log.e("1Hu_Socket", "Handle message failed", e);
        }
    }

    /**
     * Builds one string by appending the text_order_notification pattern once per order, in list
     * order.
     */
    private void showNotification(List<OrderMessage> ordersMessage) {
        StringBuffer tipContent = new StringBuffer();
        for (int i = 0; i < ordersMessage.size(); i++) {
            OrderMessage order = ordersMessage.get(i);
            // getScheduleTime is treated as seconds and multiplied by 1000L for Date, e.g. 86400
            // becomes 86,400,000 ms. An orderType of 2 picks the phone label, and any other value
            // picks the clinic label.
            tipContent.append(String.format(
                context.getString(R.string.text_order_notification),
                order.getCustomerName(),
                DateDisplay.formatDate2String(new Date(order.getScheduleTime() * 1000L), "MM月dd日"),
                order.getOrderType() == 2 ? context.getString(R.string.text_order_notification_type_phone) : context.getString(R.string.text_order_notification_type_clinic)
            ));
        }
        showNotification(tipContent.toString());
    }

    private void showNotification(String tipContent) {
        if (!TextUtils.isEmpty(tipContent)) {
            Intent intent = new Intent(context, MainTabActivity_.class);
            // Reopens the main tab activity, reusing an instance on top and clearing activities
            // above it. The custom action marks launches that come from this notification.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.torlelio.doctormobile.activity.MainTabActivity.FROMALERT");
            // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
            // PendingIntent, updated in place on each call.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true)
                .setContentTitle(context.getString(R.string.title_order_notification))
                .setContentText(tipContent)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setDefaults(Notification.DEFAULT_SOUND |
                    Notification.DEFAULT_LIGHTS)
                .setWhen(0);

            //兼容4.1以下
            Notification notification;
            // Builder.build and setPriority exist only from API 16 on, so older devices use
            // getNotification and keep the default priority.
            if (Build.VERSION.SDK_INT < 16) {
                notification = builder.getNotification();
            } else {
                builder.setPriority(Notification.PRIORITY_MAX);
                notification = builder.build();
            }
            Random random = new Random();
            // notify replaces any notification with the same id, so a random id keeps a new alert
            // from replacing an earlier one in most cases.
            int  i = random.nextInt(99999999);
            notificationManager.notify(i, notification);

            // Posted only after a non-empty notification has been shown.
            EventBus.getDefault().post(new ShowOrderMessageNotificationEvent());

        }
    }

}

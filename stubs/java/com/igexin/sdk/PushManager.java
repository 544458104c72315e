// Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager). There is no push server: initialize
// hands the app its client id the way the SDK does, as a broadcast to the app's own receiver with
// action "com.igexin.sdk.action.doctormobile" and the extras of the SDK's PushConsts:
// "action" (int) = 10002 (GET_CLIENTID) and "clientid" (String). The client id is a random id made
// once per install and kept in the SharedPreferences file "igexin". After turnOffPush no more
// broadcasts are sent (until the process ends).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final String ACTION = "com.igexin.sdk.action.doctormobile";
    public static final int GET_CLIENTID = 10002;

    private static PushManager instance;

    private boolean pushOn = true;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        if (!pushOn) {
            return;
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId(context));
        context.sendBroadcast(intent);
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    private static String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).commit();
        }
        return cid;
    }
}

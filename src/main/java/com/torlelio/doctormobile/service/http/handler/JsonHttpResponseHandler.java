/*
 * Extends the library's JsonHttpResponseHandler with a progress HUD and error tips. When
 * enableIndicator is set, the HUD appears as the request starts. For a JSON object reply, the
 * success flag decides between the abstract onSuccess(JSONObject) and onError. On failure the HUD
 * is dismissed and the onNetFailure hook runs. Error tips appear only when enableErrorToast is
 * set.
 */
package com.torlelio.doctormobile.service.http.handler;

import android.annotation.SuppressLint;
import android.content.Context;

import com.torlelio.doctormobile.R;
import com.torlelio.plugin.hud.ZProgressHUD;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private Context context;
    private boolean enableIndicator;
    private boolean enableErrorToast;
    private ZProgressHUD hud;

    public JsonHttpResponseHandler(Context context) {
        // Passing only a context turns the indicator off, and the next constructor leaves error
        // tips on.
        this(context, false);
    }

    public JsonHttpResponseHandler(Context context, Boolean enableIndicator) {
        this(context, enableIndicator, true);
    }

    public JsonHttpResponseHandler(Context context, boolean enableIndicator, boolean enableErrorToast) {
        this.context = context;
        this.enableIndicator = enableIndicator;
        this.enableErrorToast = enableErrorToast;
        // The HUD is created in every case, even with the indicator off, because the error tips
        // are shown through it.
        hud = new ZProgressHUD(context);
        hud.setSpinnerType(2);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (enableIndicator) {
            hud.show();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // When tips are on, showErrorTip below dismisses the HUD with a failure message instead,
        // so this plain dismiss runs only when tips are off.
        if (enableIndicator && !enableErrorToast) {
            hud.dismiss();
        }
        showErrorTip();
        onNetFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
        if (enableIndicator && !enableErrorToast) {
            hud.dismiss();
        }
        showErrorTip();
        onNetFailure();
    }

    public void onNetFailure() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (enableIndicator) {
            hud.dismiss();
        }
        // optBoolean yields false when success is missing, so such replies go to onError. A
        // missing errorCode becomes 0, and a missing failDesc becomes an empty string.
        if (response.optBoolean("success")) {
            onSuccess(response);
        } else {
            onError(response.optInt("errorCode"), response.optString("failDesc"), response);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        if (enableIndicator) {
            hud.dismiss();
        }
        // Array replies carry no success flag, so they always go to the array hook.
        onSuccess(response);
    }

    public void onSuccess(JSONArray json){

    }

    public abstract void onSuccess(JSONObject jsonObject);

    /**
     * A subclass that overrides this without calling super loses the error tip.
     */
    public void onError(int errorCode, String failDesc, JSONObject response) {
        if ("".equals(failDesc)) {
            showErrorTip();
        } else {
            showErrorTip(failDesc);
        }
    }

    @SuppressLint("ShowToast")
    private void showErrorTip() {
        if (enableErrorToast) {
            hud.dismissWithFailure(context.getString(R.string.tip_net_connection_error));
        }
    }

    private void showErrorTip(String failDesc) {
        if (enableErrorToast) {
            hud.dismissWithFailure(failDesc);
        }
    }
}

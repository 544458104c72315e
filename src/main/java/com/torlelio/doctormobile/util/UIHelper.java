/*
 * Shows short toasts and Crouton banners, optionally closing the activity afterwards. Both Crouton
 * methods use layouts that hold a tvMessage text view and show for 1000 ms.
 */
package com.torlelio.doctormobile.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelio.doctormobile.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class UIHelper {

    // Toast提示
    public static void ToastMessage(Context cont, String msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastMessage(Context cont, int msg) {
        // Here msg is a string resource id, not a number to display.
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    // 弹出失败框
    public static void croutonAlert(final Activity context, String message) {
        // Crouton attaches to an Activity, which is why these methods take an Activity rather than
        // a Context.
        View customView = LayoutInflater.from(context).inflate(R.layout.crouton_alert_view, null);
        TextView tv_message = (TextView) customView.findViewById(R.id.tvMessage);
        tv_message.setText(message);

        // new configuration
        final Configuration.Builder builder = new Configuration.Builder();
        builder.setDuration(1000);
        Crouton.make(context, customView)
                .setConfiguration(builder.build())
                .show();
    }

    // 弹出提示框
    public static void croutonInfo(final Activity context, String message) {
        View customView = LayoutInflater.from(context).inflate(R.layout.crouton_info_view, null);
        TextView tv_message = (TextView) customView.findViewById(R.id.tvMessage);
        tv_message.setText(message);

        // new configuration
        final Configuration.Builder builder = new Configuration.Builder();
        builder.setDuration(1000);
        Crouton.make(context, customView)
                .setConfiguration(builder.build())
                .show();
    }

    // 弹出提示框,1秒后关闭页面
    public static void croutonInfoDelayFinish(final Activity context, String message) {
        View customView = LayoutInflater.from(context).inflate(R.layout.crouton_info_view, null);
        ((TextView) customView.findViewById(R.id.tvMessage)).setText(message);

        // new configuration
        Configuration.Builder builder = new Configuration.Builder();
        builder.setDuration(1000);
        Crouton.make(context, customView)
                .setConfiguration(builder.build())
                .show();

        // The 1000 ms delay matches the banner duration, so the activity closes once the banner
        // has been shown.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                context.finish();
            }
        }, 1000);
    }

    /**
     * Cancels every queued or visible Crouton, for example before leaving a screen.
     */
    public static void clearCrouton() {
        Crouton.cancelAllCroutons();
    }

}

/*
 * Shows a progress box as a dialog on the host context, switching it between a spinner state and a
 * result state with a mark and a message. show() always returns to the spinner; dismissWithSuccess
 * and dismissWithFailure go through showResult, which posts dismissLater on the main looper so the
 * result closes itself. Each new show, dismiss or result cancels that pending dismissal first, so
 * only the latest call decides when the box closes. getInstance keeps one shared HUD and rebuilds
 * it whenever a different context asks for it.
 */
package com.torlelio.plugin.hud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelio.doctormobile.R;

/**
 * Progress HUD: a small dark box with a spinner and a message over the current screen.
 * dismissWithSuccess/dismissWithFailure replace the spinner with a mark, show the message for a
 * moment and then dismiss. A HUD made on a non-Activity context cannot open a window: show() does
 * nothing there and the success/failure message becomes a toast.
 */
public class ZProgressHUD extends Dialog {

    /** How long the success/failure message stays, in ms. */
    private static final int RESULT_DURATION = 1200;

    /**
     * The HUD handed out by getInstance; it belongs to the context it was made with.
     */
    private static ZProgressHUD instance;

    private final Context hostContext;
    /**
     * Bound to the main looper, so dismissLater runs on the UI thread whichever thread posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout frame;
    private final TextView tvStatus;
    private final TextView tvMessage;
    /**
     * Not final because setSpinnerType swaps in a new ProgressBar.
     */
    private ProgressBar spinner;

    /**
     * Checks isShowing because the HUD may already have been dismissed in the meantime.
     */
    private final Runnable dismissLater = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    /**
     * The HUD of this context, made on first use.
     */
    public static ZProgressHUD getInstance(Context context) {
        // Compares contexts by identity: a call from another activity builds a new HUD, and the
        // old one is no longer handed out.
        if (instance == null || instance.hostContext != context) {
            instance = new ZProgressHUD(context);
        }
        return instance;
    }

    public ZProgressHUD(Context context) {
        super(context);
        hostContext = context;
        // Must come before setContentView, which adds the content and fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the dialog window itself invisible, so only the rounded frame shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        // Converts dp to pixels: at density 2, 100 dp becomes a 200 px minimum side.
        float density = context.getResources().getDisplayMetrics().density;
        frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setGravity(Gravity.CENTER);
        frame.setMinimumWidth((int) (100 * density));
        frame.setMinimumHeight((int) (100 * density));
        int pad = (int) (16 * density);
        frame.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // About 80% opaque black (alpha 0xCC out of 0xFF).
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        frame.setBackgroundDrawable(background);

        spinner = new ProgressBar(context);
        frame.addView(spinner);

        tvStatus = new TextView(context);
        tvStatus.setTextColor(Color.WHITE);
        tvStatus.setTextSize(32);
        tvStatus.setGravity(Gravity.CENTER);
        // Hidden until showResult puts a mark in it.
        tvStatus.setVisibility(View.GONE);
        frame.addView(tvStatus);

        tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setVisibility(View.GONE);
        frame.addView(tvMessage);

        setContentView(frame);
    }

    /**
     * Spinner look: 0 large, 1 normal, 2 small.
     */
    public void setSpinnerType(int type) {
        // Any type other than 0 or 1 gives the small spinner.
        int style = type == 0 ? android.R.attr.progressBarStyleLarge
                : type == 1 ? android.R.attr.progressBarStyle : android.R.attr.progressBarStyleSmall;
        // Reinserted at the same index so the spinner stays above the mark and the message; a
        // style can only be given when a ProgressBar is constructed, hence the new view.
        int index = frame.indexOfChild(spinner);
        frame.removeView(spinner);
        spinner = new ProgressBar(hostContext, null, style);
        frame.addView(spinner, index);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
        // An empty or null message hides the text line so the box stays compact.
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        // A pending dismissal from an earlier result would otherwise close this new progress
        // display.
        handler.removeCallbacks(dismissLater);
        spinner.setVisibility(View.VISIBLE);
        tvStatus.setVisibility(View.GONE);
        // When canShow is false the views are still reset, but no window opens.
        if (canShow()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Cancels the timer so it cannot run against a HUD that was shown again later.
        handler.removeCallbacks(dismissLater);
        super.dismiss();
    }

    public void dismissWithSuccess(String message) {
        // The mark is a check sign; failure uses a cross.
        showResult("\u2713", message);
    }

    public void dismissWithFailure() {
        // Falls back to a message from the app's string resources.
        dismissWithFailure(hostContext.getString(R.string.plugin_hud_failure));
    }

    public void dismissWithFailure(String message) {
        showResult("\u2715", message);
    }

    private void showResult(String mark, String message) {
        // Without a live Activity, the result reaches the user only as a toast, and only when it
        // has text.
        if (!canShow()) {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // also brings back a HUD that was hidden
        super.show();
        // Replaces the spinner with the mark for the result state that show() would otherwise
        // reset.
        spinner.setVisibility(View.GONE);
        tvStatus.setText(mark);
        tvStatus.setVisibility(View.VISIBLE);
        setMessage(message);
        // Removing first means a second result restarts the full RESULT_DURATION instead of
        // closing early.
        handler.removeCallbacks(dismissLater);
        handler.postDelayed(dismissLater, RESULT_DURATION);
    }

    private boolean canShow() {
        // A finishing Activity is refused as well as any context that is not an Activity.
        return hostContext instanceof Activity && !((Activity) hostContext).isFinishing();
    }
}

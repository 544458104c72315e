package com.torlelio.doctormobile.task.background.chat;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.ChatActivity;

import java.util.Locale;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the time left in the chat session (ChatActivity.getSessionEndTime), updated every second,
 * e.g. "47:59:58". The bar hides when the session has ended, when stopped (session closed) and
 * when the screen finishes.
 */
@EBean
public class CountdownTask {

    private static final int INTERVAL = 1000;

    @RootContext
    protected ChatActivity context;

    @ViewById
    protected RelativeLayout layoutCountdown;

    @ViewById
    protected TextView tvCountdown;

    private Handler handler = new Handler();
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    /**
     * The first update runs on the next turn of the main loop, so start may be called while the
     * screen is still binding its views.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        layoutCountdown.setVisibility(View.GONE);
    }

    protected void update() {
        long left = context.getSessionEndTime().getTime() - System.currentTimeMillis();
        if (left <= 0 || context.isFinishing()) {
            stop();
            return;
        }
        tvCountdown.setText(context.getString(R.string.text_session_countdown, formatLeft(left)));
        layoutCountdown.setVisibility(View.VISIBLE);
        handler.postDelayed(tick, INTERVAL);
    }

    /**
     * Hours may pass 24: 49 hours 5 minutes 3 seconds gives "49:05:03".
     */
    protected static String formatLeft(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}

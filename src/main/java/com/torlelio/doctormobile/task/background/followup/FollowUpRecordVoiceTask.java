/*
 * Runs a press-and-hold voice recording popup. Tapping the add-audio image slides the popup up.
 * Pressing the record button starts the SoundRecorder and two main-thread Handler loops. Releasing
 * stops them and either posts a RecordVoiceEvent on the EventBus or discards the recording. The
 * amplitude loop redraws the left and right signal images every AMP_INTERVAL ms, and the countdown
 * loop rewrites the elapsed seconds once a second; each loop reschedules itself until its
 * callbacks are removed. startRecordTime is the shared start stamp from which both the live
 * seconds display and the final duration are measured.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.event.RecordVoiceEvent;
import com.torlelio.doctormobile.operator.SoundRecorder;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

@EBean
public class FollowUpRecordVoiceTask {

    @ViewById
    protected LinearLayout layoutPopupBkg;
    @ViewById
    protected RelativeLayout layoutPopupAudio;
    @ViewById
    protected LinearLayout layoutPopupRecordSignal;
    @ViewById
    protected ImageView imgLeftSignal;
    @ViewById
    protected ImageView imgRightSignal;
    @ViewById
    protected TextView tvRecordTip;
    @ViewById
    protected TextView tvRecordTime;

    @ViewById
    protected ImageView imgAddAudio;
    @DrawableRes(R.drawable.bg_btn_record_voice_pressed)
    protected Drawable DRAWABLE_BTN_RECORD_VOICE_PRESSED;
    @DrawableRes(R.drawable.umeng_fb_record_voice)
    protected Drawable DRAWABLE_BTN_RECORD_VOICE;

    @RootContext
    protected Context context;

    private SoundRecorder soundRecorder;

    /**
     * Runs only after context has been assigned, because the SoundRecorder is built from it.
     */
    @AfterInject
    void init() {
        soundRecorder = new SoundRecorder(context);
    }

    /**
     * Hides both popup layers; the recorder is not touched here.
     */
    @Click(R.id.layoutPopupBkg)
    public void onBackViewPressed() {
        layoutPopupBkg.setVisibility(View.GONE);
        layoutPopupAudio.setVisibility(View.GONE);
    }

    @Click(R.id.imgHidePopup)
    public void onHidePopupView() {
        layoutPopupBkg.setVisibility(View.GONE);
        layoutPopupAudio.setVisibility(View.GONE);
    }

    /**
     * Registering a click handler makes the panel clickable, so taps on it are consumed here
     * rather than passing to views beneath it.
     */
    @Click(R.id.layoutPopupRecordSignal)
    public void onRecordViewClick() {
        // 占位
    }

    @Click(R.id.imgAddAudio)
    public void showPopupView() {
        layoutPopupBkg.setVisibility(View.VISIBLE);
        // The slide-in animation is attached before the view turns visible so it plays as the
        // popup appears.
        Animation animUp = AnimationUtils.loadAnimation(context,R.anim.dialog_in_from_bottom);
        layoutPopupAudio.setAnimation(animUp);
        layoutPopupAudio.setVisibility(View.VISIBLE);
    }

    /**
     * The touch listener attached to imgAddAudioPopup consumes every event, so this method sees
     * the whole DOWN, MOVE, UP or CANCEL sequence of one hold.
     */
    @Touch(R.id.imgAddAudioPopup)
    public void onRecordButtonTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The stamp must be set before updateCountdownText, which immediately shows the
                // elapsed seconds measured from it.
                startRecordTime = System.currentTimeMillis();
                startRecordVoice();
                updateCountdownText();
                break;

            case MotionEvent.ACTION_UP:
                // stopRecordVoice has already stopped the recorder, both loops and the popup
                // before any branch below runs.
                RecordVoice rv = stopRecordVoice();
                // A hold under one second floors to 0 and only shows the too-short toast; for
                // example 800 ms gives 0 and 2700 ms gives 2.
                if (rv.getDuration() == 0) {
                    UIHelper.ToastMessage(context, R.string.tip_record_time_too_short);
                } else if (motionEvent.getY() >= -30 && rv.getDuration() >= 1) {
                    EventBus.getDefault().post(new RecordVoiceEvent(rv.getContent()));
                } else {
                    cancelRecord();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.e("y",String.valueOf(motionEvent.getY()));
                // The tip text switches on the same -30 threshold that decides cancel on release,
                // so the hint matches what letting go will do.
                if(motionEvent.getY() < -30) {
                    tvRecordTip.setText("上滑取消，松开结束");
                } else {
                    tvRecordTip.setText("正在录音...");
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL arrives when the gesture is taken away; the amplitude loop is
                // stopped here because cancelRecord only stops the countdown.
                ampHandler.removeCallbacks(ampRunnable);
                cancelRecord();
                break;
        }
    }

    /**
     * Leaves the amplitude loop alone; both callers have removed ampRunnable before reaching it.
     */
    private void cancelRecord() {
        stopCountdown();
        if (soundRecorder != null) {
            //终止录音
            soundRecorder.cancelRecord();
        }
        layoutPopupBkg.setVisibility(View.GONE);
        layoutPopupAudio.setVisibility(View.GONE);
    }

    private long startRecordTime;

    private void startRecordVoice() {
        // The first amplitude redraw happens 200 ms after the press; later ones are chained by
        // renderAMPImage.
        ampHandler.postDelayed(ampRunnable, AMP_INTERVAL);
        soundRecorder.startRecord();
    }

    private RecordVoice stopRecordVoice() {
        stopCountdown();
        ampHandler.removeCallbacks(ampRunnable);
        layoutPopupBkg.setVisibility(View.GONE);
        layoutPopupAudio.setVisibility(View.GONE);
        // The duration is measured after the recorder stops, from the same startRecordTime the
        // live display used.
        String plainMp3 = soundRecorder.stopRecord();
        long stopTime = System.currentTimeMillis();
        // Whole seconds, rounded down: 3999 ms gives 3.999 and then 3.
        int count = (int) Math.floor((stopTime - startRecordTime) / 1000.0);

        return new RecordVoice(plainMp3, count);
    }

    // 扬声器振幅,每个时间单位内取得的振幅
    private Handler ampHandler = new Handler();
    /**
     * Each run reschedules itself through renderAMPImage, so the loop continues until
     * removeCallbacks is called.
     */
    private Runnable ampRunnable = new Runnable() {
        @Override
        public void run() {
            renderAMPImage();
        }
    };

    /**
     * Indexed by amplitude level, with index 0 to 5 giving one image per level; the right-hand
     * array uses the same indexing.
     */
    public int ampLeftImageResources[] = new int[]{
            R.drawable.tip_record_left_signal_1
            , R.drawable.tip_record_left_signal_2
            , R.drawable.tip_record_left_signal_3
            , R.drawable.tip_record_left_signal_4
            , R.drawable.tip_record_left_signal_5
            , R.drawable.tip_record_left_signal_6
    };
    public int ampRightImageResources[] = new int[]{
            R.drawable.tip_record_right_signal_1
            , R.drawable.tip_record_right_signal_2
            , R.drawable.tip_record_right_signal_3
            , R.drawable.tip_record_right_signal_4
            , R.drawable.tip_record_right_signal_5
            , R.drawable.tip_record_right_signal_6
    };

    // 0.2s刷新一次振幅
    int AMP_INTERVAL = 200;

    private void renderAMPImage() {
        int ampLevel = soundRecorder.getAmpLevel();

        // 最高取5级
        if (ampLevel > 5) {
            ampLevel = 5;
        }
        imgLeftSignal.setImageResource(ampLeftImageResources[ampLevel]);
        imgRightSignal.setImageResource(ampRightImageResources[ampLevel]);
        // Reposting is what keeps the meter moving; removing ampRunnable ends the chain.
        ampHandler.postDelayed(ampRunnable, AMP_INTERVAL);
    }

    /**
     * 刷新录音时长显示
     */
    private void updateCountdownText() {
        long currentTime = System.currentTimeMillis();
        // For example, 2500 ms after the press gives floor(2.5) = 2 and shows "2s".
        int count = (int) Math.floor((currentTime - startRecordTime) / 1000.0);
        tvRecordTime.setText(String.format("%ds", count));
        // Reschedules itself each second; only stopCountdown ends the chain.
        countdownHandler.postDelayed(countdownRunnable, 1000);
    }

    // 时长动态显示
    private Handler countdownHandler = new Handler();
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdownText();
        }
    };

    /**
     * Resetting to "0s" makes the next opening of the popup start from zero instead of the last
     * value.
     */
    protected void stopCountdown() {
        countdownHandler.removeCallbacks(countdownRunnable);
        tvRecordTime.setText("0s");
    }

    /**
     * Pairs the recorder's result string with the hold length in whole seconds; only the
     * two-argument constructor is used here.
     */
    private class RecordVoice {
        private String content;
        private int duration; // 秒

        public RecordVoice() {
        }

        public RecordVoice(String content, int duration) {
            super();
            this.content = content;
            this.duration = duration;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

    }
}

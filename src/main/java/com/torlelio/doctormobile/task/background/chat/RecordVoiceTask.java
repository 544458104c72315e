/*
 * Drives press-and-hold voice recording on btnRecordVoice. Pressing down swaps the button
 * background, notes the start time, shows the signal layout, and starts both the SoundRecorder and
 * a 200 ms handler loop that redraws the level image. Releasing stops both. It then either warns
 * that the recording is too short, discards it when the finger ended more than 30 px above the
 * button, or posts a RecordVoiceEvent with the recorded path. Moving toggles the cancel hint, and
 * a cancelled gesture always discards. The views come from the generated subclass, so
 * onViewChanged must run before touches are handled.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.event.RecordVoiceEvent;
import com.torlelio.doctormobile.operator.SoundRecorder;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.doctormobile.util.ViewUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

/**
 * 录制语音
 */
@EBean
public class RecordVoiceTask {

    @RootContext
    protected Context context;

    @ViewById
    protected RelativeLayout layoutRecordSignal;

    @ViewById
    protected ImageView imgSignal;

    @ViewById
    protected Button btnRecordVoice;

    @ViewById
    protected RelativeLayout layoutCancelRecord;

    @DrawableRes(R.drawable.umeng_fb_record_voice)
    protected Drawable DRAWABLE_BTN_RECORD_VOICE;

    @DrawableRes(R.drawable.bg_btn_record_voice_pressed)
    protected Drawable DRAWABLE_BTN_RECORD_VOICE_PRESSED;

    /**
     * new Handler() binds to the Looper of the thread that builds this bean, so ampRunnable runs
     * on that thread.
     */
    private Handler ampHandler = new Handler();
    /**
     * renderAMPImage posts this runnable again, so it keeps looping until stopRecordVoice removes
     * it.
     */
    private Runnable ampRunnable = new Runnable() {
        @Override
        public void run() {
            renderAMPImage();
        }
    };

    private long startRecordTime;
    private SoundRecorder soundRecorder;

    /**
     * Eight images for levels 0 to 7; renderAMPImage picks one by index.
     */
    private int[] ampImageResources = {
            R.drawable.tip_record_signal_1,
            R.drawable.tip_record_signal_2,
            R.drawable.tip_record_signal_3,
            R.drawable.tip_record_signal_4,
            R.drawable.tip_record_signal_5,
            R.drawable.tip_record_signal_6,
            R.drawable.tip_record_signal_7,
            R.drawable.tip_record_signal_8
    };

    /**
     * Milliseconds between level redraws, and also the delay before the first redraw.
     */
    int AMP_INTERVAL = 200;

    @AfterInject
    void init() {
        // SoundRecorder needs the injected context, so it is created after injection.
        soundRecorder = new SoundRecorder(context);
    }

    @Touch(R.id.btnRecordVoice)
    public void onRecordButtonTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewUtils.setViewBackground(btnRecordVoice, DRAWABLE_BTN_RECORD_VOICE_PRESSED);
                // Set before recording starts; stopRecordVoice measures the duration from this
                // time.
                startRecordTime = System.currentTimeMillis();
                startRecordVoice();

                break;
            case MotionEvent.ACTION_UP:
                ViewUtils.setViewBackground(btnRecordVoice, DRAWABLE_BTN_RECORD_VOICE);
                // Duration is in whole seconds, rounded down: 1999 ms gives 1, and 900 ms gives 0.
                RecordVoice recordVoice = stopRecordVoice();
                // A press shorter than one second only shows the too-short toast; nothing is
                // posted.
                if (recordVoice.getDuration() == 0) {
                    UIHelper.ToastMessage(context, R.string.tip_record_time_too_short);
                } else {
                    // getY is relative to the button, so -31 means the finger was released 31 px
                    // above its top edge, and the recording is discarded.
                    if (event.getY() < -30 || recordVoice.getDuration() < 1) {
                        cancelRecord();
                    } else {
                        EventBus.getDefault().post(new RecordVoiceEvent(recordVoice.getContent()));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                ViewUtils.setViewBackground(btnRecordVoice, DRAWABLE_BTN_RECORD_VOICE);
                // Stopping first removes the level loop and hides the layouts; cancelRecord then
                // discards the recording.
                stopRecordVoice();
                cancelRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                //向上滑动过界后提示滑动取消
                if (event.getY() < -30) {
                    layoutCancelRecord.setVisibility(View.VISIBLE);
                } else {
                    layoutCancelRecord.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 取消录音
     */
    private void cancelRecord() {
        if (soundRecorder != null)
            soundRecorder.cancelRecord();
        layoutCancelRecord.setVisibility(View.GONE);
        layoutRecordSignal.setVisibility(View.GONE);
    }

    /**
     * 开始录制语音
     */
    private void startRecordVoice() {
        layoutRecordSignal.setVisibility(View.VISIBLE);
        // The first level redraw happens AMP_INTERVAL ms after the press, then repeats at that
        // interval.
        ampHandler.postDelayed(ampRunnable, AMP_INTERVAL);
        soundRecorder.startRecord();
    }

    /**
     * 停止录制语音
     */
    private RecordVoice stopRecordVoice() {
        ampHandler.removeCallbacks(ampRunnable);
        layoutCancelRecord.setVisibility(View.GONE);
        layoutRecordSignal.setVisibility(View.GONE);
        String recordPath = soundRecorder.stopRecord();
        // For example, 3400 ms elapsed becomes 3.4, which rounds down to a duration of 3.
        int recordTime = (int) Math.floor((System.currentTimeMillis() - startRecordTime) / 1000.0);
        return new RecordVoice(recordPath, recordTime);
    }

    /**
     * 每200毫秒读取一次音量级别,并设置相应图片
     */
    private void renderAMPImage() {
        // A level above 7 shows the last image, so 10 maps to index 7. The level must be at least
        // 0 to index the array.
        int index = soundRecorder.getAmpLevel();
        if (index > 7) {
            index = 7;
        }
        imgSignal.setImageResource(ampImageResources[index]);
        // Reschedules itself; only removeCallbacks in stopRecordVoice ends the loop.
        ampHandler.postDelayed(ampRunnable, AMP_INTERVAL);
    }

    /**
     * 录制的语音
     */
    private class RecordVoice {

        public RecordVoice() {
        }

        /**
         * content holds the path returned by SoundRecorder.stopRecord, and duration is in whole
         * seconds.
         */
        public RecordVoice(String content, int duration) {
            this.content = content;
            this.duration=duration;
        }

        private String content;

        private int duration;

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

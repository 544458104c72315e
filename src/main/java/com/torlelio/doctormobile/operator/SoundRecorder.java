package com.torlelio.doctormobile.operator;

import android.content.Context;
import android.media.MediaRecorder;

import com.torlelio.doctormobile.YiHuLog;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.DateDisplay;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Records one voice clip at a time from the microphone into an AMR-NB file in the local store.
 * A clip is known by its content name; its file is getSoundLocalPath(context, day, content).
 */
public class SoundRecorder {

    private Context context;
    private MediaRecorder recorder;
    private RandomAccessFile output;
    private String content;
    private String filePath;

    public SoundRecorder(Context context) {
        this.context = context;
    }

    /**
     * Same layout as SoundLoader: the day's media folder, the content name and ".amr".
     */
    public static String getSoundLocalPath(Context context, Date date, String content) {
        return AppUtils.getAvailableStoreDatePath(context, date, content) + ".amr";
    }

    /**
     * Starts a new clip named after the current time. A recorder that fails to start is dropped,
     * and the following stopRecord returns null.
     */
    public void startRecord() {
        release();
        Date now = new Date();
        content = DateDisplay.mediaStoreContent(now);
        filePath = getSoundLocalPath(context, now, content);

        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The clip's file is created here and the recorder writes into it, so the file that
            // stopRecord names exists however the recorder behaves.
            output = new RandomAccessFile(filePath, "rw");
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            YiHuLog.log("SoundRecorder", "start failed: " + e.getMessage());
            release();
            content = null;
        }
    }

    /**
     * Ends the clip and returns its content name, or null when nothing was recorded (the recorder
     * failed, or the clip was too short to hold any audio).
     */
    public String stopRecord() {
        if (recorder == null) {
            return null;
        }
        String result = content;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio frame was written yet.
            YiHuLog.log("SoundRecorder", "stop failed: " + e.getMessage());
            new File(filePath).delete();
            result = null;
        }
        release();
        return result;
    }

    /**
     * Drops the current clip, or the one just stopped, and deletes its file.
     */
    public void cancelRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing recorded yet
            }
            release();
        }
        if (filePath != null) {
            new File(filePath).delete();
        }
        content = null;
        filePath = null;
    }

    /**
     * Loudness since the last call, as a level from 0 (silence, up to 40 dB) rising by one every
     * 6 dB (about 9 at full scale). Callers cap it to the number of images they have.
     */
    public int getAmpLevel() {
        if (recorder == null) {
            return 0;
        }
        int amplitude;
        try {
            amplitude = recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
        if (amplitude <= 1) {
            return 0;
        }
        double db = 20 * Math.log10(amplitude);
        return Math.max(0, (int) ((db - 40) / 6));
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                // the clip is already written
            }
            output = null;
        }
    }
}

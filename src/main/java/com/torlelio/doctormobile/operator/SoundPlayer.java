/*
 * Plays voice-message audio through one shared MediaPlayer. Each start call first releases the
 * previous player, then points a new one at the message's local .amr path and prepares it
 * asynchronously. It starts playback once preparation finishes. The three start methods differ
 * only in whom they tell about start and completion: a CreateFollowUpActivity, a
 * FollowUpPreviewActivity, or a ChatMessageVoiceView. currentFilePath records the file last
 * started, so isAudioPlaying can tell which message is sounding.
 */
package com.torlelio.doctormobile.operator;

import android.content.Context;
import android.media.MediaPlayer;

import com.torlelio.doctormobile.activity.followup.CreateFollowUpActivity;
import com.torlelio.doctormobile.activity.followup.FollowUpPreviewActivity;
import com.torlelio.doctormobile.custom.view.ChatMessageVoiceView;
import com.torlelio.doctormobile.dao.TalkDetail;

import java.io.IOException;

public class SoundPlayer {

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static SoundPlayer player;

    private SoundPlayer() {
    }

    public static SoundPlayer getInstance() {
        if (player == null) {
            player = new SoundPlayer();
        }

        return player;
    }



    //<editor-fold desc="播放器">

    private MediaPlayer mediaPlayer;
    /**
     * The chat bubble that is told when playback starts and stops. It is replaced on each
     * view-based start or by updatePlayingView.
     */
    private ChatMessageVoiceView voiceView;
    /**
     * Path of the file last started. It is cleared on completion and by stopPlayer.
     */
    private String currentFilePath;

    /**
     * The context must be a CreateFollowUpActivity. Any other Context makes the casts throw
     * ClassCastException.
     */
    public void startPlay(Context context,TalkDetail voiceMessage) {
        // Releasing first ensures that at most one player exists at a time.
        release();

        String filePath = SoundLoader.getSoundLocalPath(context, voiceMessage);
        currentFilePath = filePath;
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    currentFilePath = null;
                    ((CreateFollowUpActivity)context).stopPlay();
                }
            });

            // prepareAsync returns before the player is ready, so playback starts in this
            // callback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // If setup fails, the player is dropped and the method returns without notifying the
            // activity.
            e.printStackTrace();

            mediaPlayer.release();
            mediaPlayer = null;

            return;
        }

        ((CreateFollowUpActivity)context).startPlay();
    }


    /**
     * Same as startPlay(Context, TalkDetail), except the context must be a
     * FollowUpPreviewActivity.
     */
    public void startPlayPreview(Context context,TalkDetail voiceMessage) {
        release();

        String filePath = SoundLoader.getSoundLocalPath(context, voiceMessage);
        currentFilePath = filePath;
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    currentFilePath = null;
                    ((FollowUpPreviewActivity)context).stopPlay();
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();

            mediaPlayer.release();
            mediaPlayer = null;

            return;
        }

        ((FollowUpPreviewActivity)context).startPlay();
    }



    /**
     * The file path and context are taken from the view's own message.
     */
    public void startPlay(ChatMessageVoiceView view) {
        release();

        String filePath = SoundLoader.getSoundLocalPath(view.getContext(), view.getMessage());
        currentFilePath = filePath;
        mediaPlayer = new MediaPlayer();

        // Playing a different message resets the previous bubble's indicator. Restarting the same
        // message id leaves it alone.
        if (voiceView != null && view.getMessageId() != voiceView.getMessageId()) {
            voiceView.stopPlay();
        }
        voiceView = view;

        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // This stops whichever view is current at completion, which may have been
                    // swapped in by updatePlayingView.
                    currentFilePath = null;
                    voiceView.stopPlay();
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();

            mediaPlayer.release();
            mediaPlayer = null;

            return;
        }

        voiceView.startPlay();
    }

    /**
     * Returns false when no player exists, including after release or a setup failure.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Paths are compared, so this is true only for the message started last and only while it is
     * actually sounding.
     */
    public boolean isAudioPlaying(Context context, TalkDetail message) {
        String filePath = SoundLoader.getSoundLocalPath(context, message);
        return filePath.equals(currentFilePath) && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Lets another view receive the stop notifications for the current playback. A null view is
     * ignored.
     */
    public void updatePlayingView(ChatMessageVoiceView view) {
        if(view != null) {
            voiceView = view;
        }
    }

    /**
     * Stops without releasing the player. The view is notified only if audio was playing, but the
     * current path is cleared either way.
     */
    public void stopPlayer() {
        if (isPlaying()) {
            mediaPlayer.stop();

            if (voiceView != null) {
                voiceView.stopPlay();
            }
        }
        currentFilePath = null;
    }

    /**
     * Frees the player but keeps currentFilePath and voiceView.
     */
    public void release() {
        if (mediaPlayer != null) {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Prepares a throwaway player only to read the length and always releases it. An IOException
     * yields 0.
     */
    public static int getAudioDuration(String filePath) {
        int duration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(filePath);
            mp.prepare();
            // Milliseconds are rounded to the nearest second, so 2499 ms gives floor(2.999) = 2
            // and 2500 ms gives floor(3.0) = 3.
            duration = (int) Math.floor(mp.getDuration() / 1000.0 + 0.5);//总时长,秒
        } catch (IOException e) {
            return duration;
        }
        finally {
            mp.release();
        }

        return duration;
    }

    //</editor-fold>
}

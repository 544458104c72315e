/*
 * Shows a voice chat message whose button width grows with the recording length. The constructor
 * starts an asynchronous SoundLoader; on success the message id and duration are recorded, the
 * view is marked loaded, and an UpdateVoiceDurationEvent is posted if the duration was unknown.
 * Taps are ignored until loading succeeds, then toggle playback through the SoundPlayer singleton.
 * The first play of an unread message (status 0) posts PlayVoiceEvent and sets status 1.
 * updateView syncs the unread dot, button width, status indicators and the playing animation with
 * what SoundPlayer reports.
 */
package com.torlelio.doctormobile.custom.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.PlayVoiceEvent;
import com.torlelio.doctormobile.event.UpdateVoiceDurationEvent;
import com.torlelio.doctormobile.operator.SoundLoader;
import com.torlelio.doctormobile.operator.SoundPlayer;
import com.torlelio.doctormobile.util.AppUtils;

import de.greenrobot.event.EventBus;

/**
 * 语音聊天消息界面
 */
public class ChatMessageVoiceView extends ChatMessageView {

    private Button btnContent;
    private TextView tvDuration;
    private ImageView imgMessageNotice;

    private AnimationDrawable animation;

    private boolean isLoaded = false;
    private boolean isPlaying = false;

    /**
     * Pixel bounds for the button width, converted from 70 and 200 dip in the constructor.
     */
    private int MIN_CONTENT_LENGTH;

    private int MAX_CONTENT_LENGTH;

    public ChatMessageVoiceView(Context context, TalkDetail message) {
        super(context, message);

        if(message.getOwn() == 0) {
            LayoutInflater.from(context).inflate(R.layout.cell_left_chat_voice, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.cell_right_chat_voice, this);
        }

        MIN_CONTENT_LENGTH = AppUtils.dip2px(context, 70);
        MAX_CONTENT_LENGTH = AppUtils.dip2px(context, 200);

        initBaseViews();

        btnContent = (Button) findViewById(R.id.btnContent);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        imgMessageNotice = (ImageView) findViewById(R.id.imgMessageNotice);
        ImageView animateView = (ImageView) findViewById(R.id.animationPlayVoice);
        // The animation view's background must be an AnimationDrawable, or this cast fails.
        animation = (AnimationDrawable) animateView.getBackground();

        btnContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoaded becomes true only in onSoundLoadSuccess, so before or after a failed
                // load taps do nothing.
                if(isLoaded) {
                    if(isPlaying) {
                        stopPlay();
                        SoundPlayer.getInstance().stopPlayer();
                    } else {
                        startPlay();
                        // Passes this view so the player can call back into it, e.g. stopPlay when
                        // playback ends or another message starts.
                        SoundPlayer.getInstance().startPlay(ChatMessageVoiceView.this);

                        if(chatMessage.getStatus() == 0) {
                            //未读状态,发送播放事件并标记为已读
                            EventBus.getDefault().post(new PlayVoiceEvent(chatMessage.getId()));

                            // Status is changed on the local object only and the view redrawn to
                            // hide the unread dot; storing it is left to the event's receiver.
                            chatMessage.setStatus(1);
                            ChatMessageVoiceView.this.updateView();
                        }
                    }
                }
            }
        });

        SoundLoader soundLoader = new SoundLoader(context);
        soundLoader.loadSound(message, new SoundLoader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(boolean isSuccess, long talkId, int duration) {
                if (isSuccess) {
                    onSoundLoadSuccess(talkId, duration);
                } else {
                    onSoundLoadFail(talkId);
                }
            }
        });

        // Runs before loading finishes; with duration 0 the label is empty and the button is 40
        // dip wide.
        updateView();
    }

    @Override
    public void updateView() {
        if(chatMessage.getStatus() == 0) {
            imgMessageNotice.setVisibility(View.VISIBLE);
        } else {
            imgMessageNotice.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams layoutParams = btnContent.getLayoutParams();
        // Default width for an unknown duration; a known duration replaces it with the computed
        // length.
        layoutParams.width = AppUtils.dip2px(getContext(), 40);
        int duration = chatMessage.getDuration();
        if(duration == 0) {
            tvDuration.setText("");
        } else {
            tvDuration.setText(String.valueOf(duration) + "\"");
            layoutParams.width = getVoiceLayoutLength(duration);
        }
        btnContent.setLayoutParams(layoutParams);

        if(chatMessage.getStatus() == 1 || chatMessage.getStatus() == 0) {
            onActionSuccessView();
            tvDuration.setVisibility(View.VISIBLE);
        }

        long currentTimestamp = System.currentTimeMillis();
        if(chatMessage.getStatus() == 3 ||
           (chatMessage.getStatus() == 2 && currentTimestamp - chatMessage.getDateline().getTime() > 10000)) {
            onActionErrorView();
            // The duration label is hidden on error and shown again by the success branch above.
            tvDuration.setVisibility(View.GONE);
        }

        // Playing state comes from SoundPlayer rather than the local flag, so a reused row
        // correctly shows whether its message is the one being played.
        if(SoundPlayer.getInstance().isAudioPlaying(getContext(), chatMessage)) {
            isPlaying = true;
            //更新播放状态的View
            SoundPlayer.getInstance().updatePlayingView(this);
        } else {
            isPlaying = false;
        }

        // The animation is only started here; stopping goes through stopPlay, which also resets
        // the frame.
        if(isPlaying) {
            animation.start();
        }
    }

    private void onSoundLoadSuccess(long talkId, int duration) {
        // The event is posted only when the stored duration is 0, so a known length is not
        // reported again.
        if(chatMessage.getDuration() == 0) {
            EventBus.getDefault().post(new UpdateVoiceDurationEvent(talkId, duration));
        }

        // The message takes the id reported by the loader before the view is redrawn.
        chatMessage.setId(talkId);
        chatMessage.setDuration(duration);

        isLoaded = true;

        updateView();
    }

    private void onSoundLoadFail(long talkId) {
        onActionErrorView();
    }

    public void startPlay() {
        animation.start();
        isPlaying = true;
    }

    public void stopPlay() {
        animation.stop();
        // Returns to frame 0 so a stopped message shows its idle icon instead of a mid-animation
        // frame.
        animation.selectDrawable(0);
        isPlaying = false;
    }

    /**
     * Up to 5 s gives the minimum. 6 to 10 s adds 15 px per second over 5, and longer adds 75 px
     * plus 5 px per second over 10, all in raw pixels. With a minimum of 140 and a maximum of 400
     * (density 2): 8 s gives 185, 30 s gives 315, and 60 s gives 465, clamped to 400.
     */
    private int getVoiceLayoutLength(int duration) {
        int contentLength = 0;
        if (duration <= 5 ) {
            contentLength = MIN_CONTENT_LENGTH;
        } else if (duration <= 10) {
            contentLength = MIN_CONTENT_LENGTH + (duration - 5) * 15;
        } else {
            contentLength = MIN_CONTENT_LENGTH + 75 + (duration - 10) * 5;
        }

        if(contentLength < MIN_CONTENT_LENGTH) {
            contentLength = MIN_CONTENT_LENGTH;
        }

        if (contentLength > MAX_CONTENT_LENGTH) {
            contentLength = MAX_CONTENT_LENGTH;
        }

        return contentLength;
    }

    public long getMessageId() {
        return chatMessage.getId();
    }
}

/*
 * Shows a read-only preview of a follow-up: its text, an optional recheck date, a header image and
 * an optional voice clip. When isModify is set, the image is fetched from a remote URL through
 * ChatImageManager. Otherwise it is read from a local file path, and the header is hidden when
 * neither applies. The audio URL is wrapped in a TalkDetail and passed to SoundLoader. Once it
 * loads, tapping the audio icon starts or stops SoundPlayer depending on isPlaying, which only
 * startPlay and stopPlay change.
 */
package com.torlelio.doctormobile.activity.followup;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.UpdateVoiceDurationEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.operator.SoundLoader;
import com.torlelio.doctormobile.operator.SoundPlayer;
import com.torlelio.doctormobile.util.DateDisplay;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_follow_up_info)
public class FollowUpPreviewActivity extends FollowUpBasicInfoActivity {
    /**
     * The fields below are intent extras. recheckTime is in seconds, and 0 means no date.
     */
    @Extra
    protected String content;
    @Extra
    protected long recheckTime;
    @Extra
    protected String imageUrl;
    @Extra
    protected String desFileImageUrl;
    @Extra
    protected String audioUrl;
    @Extra
    protected  boolean isModify;

    /**
     * Set once the voice clip has loaded. Until then, taps on the audio icon do nothing.
     */
    private boolean isLoaded = false;
    private boolean isPlaying = false;
    private TalkDetail voiceMessage;
    private TalkDetail imageMessage;
    private ImageLoaderManager imageLoaderManager;
    private ChatImageManager chatImageManager;

    @AfterViews
    protected void init(){
        super.init();
        initTitle(R.string.title_follow_up_preview);

        // The remote image URL is used only when editing an existing follow-up. Otherwise
        // desFileImageUrl is read as a local file path.
        if (isModify && !TextUtils.isEmpty(imageUrl)) {
            imageLoaderManager = new ImageLoaderManager();
            chatImageManager = new ChatImageManager(this);
            //构造 TalkDetail 对象
            imageMessage = new TalkDetail();
            imageMessage.setId(0);
            imageMessage.setDateline(new Date());
            imageMessage.setContent(imageUrl);
            imageMessage.setCached(1);
            imageMessage.setType(2);

            chatImageManager.loadImageResource(imageMessage, new ChatImageManager.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(boolean isSuccessful, long talkId, String path) {
                    if (isSuccessful) {
                        // The loader reports a local path, so it is turned into a file URI before
                        // display. On failure the header keeps whatever it already shows.
                        imageLoaderManager.displayChatImage(FollowUpPreviewActivity.this, imgHeader, "file:///" + path);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(desFileImageUrl)) {
            imgHeader.setImageURI(Uri.fromFile(new File(desFileImageUrl)));
        }else{
            imgHeader.setVisibility(View.GONE);
        }
        initAudioView();

        tvContent.setText(content);
        // Seconds are multiplied by 1000 for Date, so a recheckTime of 60 becomes 60000 ms. A
        // value of 0 leaves the recheck field untouched.
        if(recheckTime!=0) {
            tvRecheckTime.setText(DateDisplay.formatDate2String(new Date(recheckTime*1000),"yyyy-MM-dd"));
        }

    }

    private void initAudioView(){
        if(!TextUtils.isEmpty(audioUrl)){
            voiceMessage =new TalkDetail();
            voiceMessage.setId(1);
            voiceMessage.setDateline(new Date());
            voiceMessage.setContent(audioUrl);
            voiceMessage.setCached(1);
            // Duration 0 marks the length as unknown, so the first successful load posts an
            // UpdateVoiceDurationEvent.
            voiceMessage.setDuration(0);
            voiceMessage.setOwn(1);
            voiceMessage.setType(3);

            // imgAudio and tvDuration are looked up only when there is audio to show.
            imgAudio = (ImageView) findViewById(R.id.imgAudio);
            tvDuration = (TextView) findViewById(R.id.tvDuration);

            imgAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Play and stop go through the shared SoundPlayer instance. isPlaying is not
                    // changed here, but only by startPlay and stopPlay.
                    if (isLoaded) {
                        if (isPlaying) {
                            SoundPlayer.getInstance().stopPlayer();
                        } else {
                            SoundPlayer.getInstance().startPlayPreview(FollowUpPreviewActivity.this, voiceMessage);
                        }
                    }
                }
            });

            SoundLoader soundLoader = new SoundLoader(this);
            soundLoader.loadSound(voiceMessage, new SoundLoader.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(boolean isSuccessful, long talkId, int duration) {
                    if (isSuccessful) {
                        onSoundLoadSuccess(talkId, duration);
                    } else {
                        onSoundLoadFail(talkId);
                    }
                }
            });
        }
    }

    private void onSoundLoadSuccess (long talkId, int duration) {
        // The event carries the id and duration reported by the loader, and is posted before those
        // values overwrite the message's own.
        if (voiceMessage.getDuration() == 0) {
            EventBus.getDefault().post(new UpdateVoiceDurationEvent(talkId, duration));
        }
        voiceMessage.setId(talkId);
        voiceMessage.setDuration(duration);
        isLoaded = true;
        // A duration of 12 shows as 12", while 0 leaves the label empty.
        if (duration == 0) {
            tvDuration.setText("");
        } else {
            tvDuration.setText(String.valueOf(duration) + "\"");
        }
    }

    private void onSoundLoadFail (long talkId) {

    }

    /**
     * These only record the playback state that the audio icon's click handler reads.
     */
    public void startPlay() {
        isPlaying = true;
    }

    public void stopPlay() {
        isPlaying = false;
    }


    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

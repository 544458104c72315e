/*
 * Makes voice-message audio available as local .amr files. Each file is keyed by the message's
 * send time and content name, the same way as chat images. loadSound uses the cached file if
 * present and otherwise downloads it from the image site and copies it into the store. It reports
 * the clip length in whole seconds, taken from the message when known or measured through
 * SoundPlayer.getAudioDuration.
 */
package com.torlelio.doctormobile.operator;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.FileUtils;

import java.io.File;

import org.apache.http.Header;

public class SoundLoader {

    /**
     * A single HTTP client is shared by the downloads this loader starts.
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Used to build local paths in loadSound and in the download callback.
     */
    private Context context;

    public SoundLoader(Context context) {
        this.context = context;
    }
    
    /**
     * durationSecond is the clip length in whole seconds. It is 0 when loading fails.
     */
    public interface OnLoadCompleteListener {
        public void onLoadComplete(boolean success, long messageId, int durationSecond);
    }
    
    //检索是否已经存在聊天声音
    public void loadSound(final TalkDetail talk, final OnLoadCompleteListener onLoadCompleteListener) {
        
        File file = new File(getSoundLocalPath(context, talk));
        
        // A missing local file triggers an asynchronous download. Otherwise the listener is called
        // immediately on the caller's thread.
        if (!file.exists()) {
            loadSoundFromWeb(talk, onLoadCompleteListener);
        }
        else {
            int duration = talk.getDuration();
            // A stored duration of 0 is treated as unknown, so the length is measured from the
            // local file.
            if(duration ==0){
                duration = SoundPlayer.getAudioDuration(file.getAbsolutePath());
            }    
            onLoadCompleteListener.onLoadComplete(true, talk.getId(), duration);
        }
    }

    private void loadSoundFromWeb(final TalkDetail talk, final OnLoadCompleteListener onLoadCompleteListener){
        // Audio comes from the same image site as pictures, with an ".amr" suffix on the content
        // name.
        String url = String.format("%s//%s.amr", ApplicationContext.getImageSite(),talk.getContent());
        client.get(url,new FileAsyncHttpResponseHandler(ApplicationContext.getInstance()){

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The copy and the callback happen only when a listener was supplied.
                if(onLoadCompleteListener != null) {
                    String filePath = getSoundLocalPath(SoundLoader.this.context, talk);
                    FileUtils.copyFile(file, new File(filePath));
                    // The duration is measured from the copied file, so it matches what
                    // SoundPlayer will later play.
                    int duration = SoundPlayer.getAudioDuration(filePath);
                    onLoadCompleteListener.onLoadComplete(true, talk.getId(), duration);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download is reported with duration 0.
                onLoadCompleteListener.onLoadComplete(false, talk.getId(), 0);
            }
        });
    }
    
    /**
     * Both loading and playback use this path, so SoundPlayer plays exactly the file loadSound
     * stored.
     */
    public static String getSoundLocalPath(Context context, TalkDetail talk) {
        return AppUtils.getAvailableStoreDatePath(context, talk.getDateline(), talk.getContent())+".amr";
    }

    /**
     * The file's existence is the only test. The Context argument is used instead of the field.
     */
    public boolean isSoundLoaded(Context context, TalkDetail talk) {
        File file = new File(getSoundLocalPath(context, talk));
        return file.exists();
    }

}

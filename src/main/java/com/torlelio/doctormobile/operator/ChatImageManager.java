/*
 * Makes chat images available as local files. Each image is keyed by its message's send time and
 * content name. loadImageResource first checks the local store and otherwise downloads the image
 * from the image site. The download is copied into the same local path, so the next check finds
 * it. The static save methods write scaled copies of outgoing images into that store.
 */
package com.torlelio.doctormobile.operator;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.DateDisplay;
import com.torlelio.doctormobile.util.FileUtils;
import com.torlelio.doctormobile.util.ImageUtils;

import java.io.File;
import java.util.Date;

import org.apache.http.Header;

public class ChatImageManager {

    /**
     * A single HTTP client is shared by all downloads started from this manager.
     */
    private AsyncHttpClient client = new AsyncHttpClient();


    /**
     * Used to build local paths in loadImageResource and in the download callback. It stays null
     * when the no-argument constructor is used.
     */
    private Context context;

    public ChatImageManager(Context context) {
        this.context = context;
    }

    /**
     * Receives the message id and the local file path. The path is null when the download fails.
     */
    public interface OnLoadCompleteListener {
        public void onLoadComplete(boolean success, long messageId, String imageFilePath);
    }
    
    //检索是否已经存在聊天图片 
    public void loadImageResource(final TalkDetail talk, final OnLoadCompleteListener onLoadCompleteListener) {
        
        // On a cache hit the listener is called at once on the caller's thread. On a miss it is
        // called later from the HTTP callback.
        if (isImageLoaded(context, talk.getDateline(), talk.getContent())) {
            onLoadCompleteListener.onLoadComplete(true, talk.getId(), getMediaLocalPath(context, talk.getDateline(), talk.getContent()));
        }
        else {
            loadImageFileFromWeb(talk, onLoadCompleteListener);
        }
    }

    private void loadImageFileFromWeb(final TalkDetail talk, final OnLoadCompleteListener onLoadCompleteListener){
        // The URL is the image site, then "//", then the content name and ".jpg". For example,
        // site S and content abc give "S//abc.jpg".
        String url = String.format("%s//%s.jpg", ApplicationContext.getImageSite(),talk.getContent());
        client.get(url,new FileAsyncHttpResponseHandler(ApplicationContext.getInstance()){

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The downloaded file is copied and reported only when a listener was supplied.
                if(onLoadCompleteListener != null) {
                    String filePath = getMediaLocalPath(ChatImageManager.this.context, talk.getDateline(), talk.getContent());
                    // The temporary download is copied into the date-based store path that
                    // isImageLoaded and getMediaLocalPath use.
                    FileUtils.copyFile(file, new File(filePath));
                    onLoadCompleteListener.onLoadComplete(true, talk.getId(), filePath);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                onLoadCompleteListener.onLoadComplete(false, talk.getId(), null);
            }
        });
    }


    /**
     * Every method here derives the local path this way, so loading, checking and saving agree on
     * the same file.
     */
    public static String getMediaLocalPath(Context context, Date sendDate, String content) {
        return AppUtils.getAvailableStoreDatePath(context, sendDate, content)+".jpg";
    }

    /**
     * The file's existence is the only cache test. The Context argument is used instead of the
     * field.
     */
    public boolean isImageLoaded(Context context, Date sendDate, String content) {
        String path = getMediaLocalPath(context, sendDate, content);
        File file = new File(path);
        return file.exists();
    }

    //Save a scaled copy of the image in local store and return its content name.
    public static String saveSendImage(Context context, String srcFilePath) {
        Date datetime = new Date();
        // The content name is generated from the current time and identifies the image in the
        // store.
        String content = DateDisplay.mediaStoreContent(new Date());

        String destFilePath = getMediaLocalPath(context, datetime, content);

        // The image is scaled by ImageUtils.scaleImage with the argument 1024 and written directly
        // to the store path.
        ImageUtils.scaleImage(srcFilePath, destFilePath, 1024);
        return content;
    }

    //return the stored image path.
    public static String saveSendImageReturnPath(Context context, String srcFilePath) {
        Date datetime = new Date();
        String content = DateDisplay.mediaStoreContent(new Date());

        String destFilePath = getMediaLocalPath(context, datetime, content);

        ImageUtils.scaleImage(srcFilePath, destFilePath, 1024);
        return destFilePath;
    }

    /**
     * Without a Context, only the static methods and isImageLoaded (which takes its own Context)
     * can be used.
     */
    public ChatImageManager() {

    }

}

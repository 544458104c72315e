/*
 * Uploads one follow-up media item. It works out a local file path from the media type and sends
 * that path with the stored token through the follow-up HTTP service. On success it posts the
 * returned item string on the default EventBus, together with the media type.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;

import com.torlelio.doctormobile.event.UploadFollowUpMediaEvent;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.operator.SoundRecorder;
import com.torlelio.doctormobile.service.http.FollowUpService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class FollowUpUploadMediaTask
{

    @Bean
    protected FollowUpService httpFollowUpService;
    @RootContext
    protected Context context;

    public void uploadMedia(final int mediaType, String resource)
    {
        String path;
        // Type 3 resolves the resource through SoundRecorder and type 2 through ChatImageManager,
        // both using the current date. Any other type treats resource as a path already.
        if (mediaType == 3) {
            path = SoundRecorder.getSoundLocalPath(context, new Date(), resource);
        } else {
            if (mediaType == 2) {
                path = ChatImageManager.getMediaLocalPath(context, new Date(), resource);
            } else {
                path = resource;
            }
        }

        // mediaType is final so the handler can echo it in the event, which lets a subscriber tell
        // which kind of upload finished.
        httpFollowUpService.setResponseHandler(new JsonHttpResponseHandler(context)
        {
            @Override
            public void onSuccess(JSONObject response){
                String item = response.optString("item");
                EventBus.getDefault().post(new UploadFollowUpMediaEvent(mediaType, item));
            }
        });

        httpFollowUpService.uploadMedia(mediaType, path, YihuSharedPrefrence.getToken(context));
    }


}

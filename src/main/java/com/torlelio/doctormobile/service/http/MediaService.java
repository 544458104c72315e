/*
 * Uploads an image or a voice file to "/file" with postWithNoOtherParams, putting the media type
 * and token in the query string and the file alone in the parameters. A file that cannot be
 * attached is reported through responseHandler.sendFailureMessage with status 0 instead of being
 * thrown.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import java.io.File;

import org.androidannotations.annotations.EBean;

@EBean
public class MediaService extends BaseHttpService {

    public void uploadImage(String filePath,String token) {
        try {
            RequestParams params = new RequestParams();

            File file = new File(filePath);
            params.put("uploadFile", file);
            postWithNoOtherParams(String.format("/file?m=upload&type=img&token=%s", token), params);
        } catch (Exception e) {
            responseHandler.sendFailureMessage(0, null, null, e);
        }
    }

    /**
     * Same flow as uploadImage, differing only in type=voice in the query.
     */
    public void uploadVoice(String filePath,String token) {
        try {
            RequestParams params = new RequestParams();
            params.put("uploadFile", new File(filePath));

            postWithNoOtherParams(String.format("/file?m=upload&type=voice&token=%s", token), params);
        } catch (Exception e) {
            responseHandler.sendFailureMessage(0, null, null, e);
        }
    }
}

/*
 * Uploads certificate images one at a time, then posts a certificate request naming the paths the
 * server returned. uploadCertImages resets the shared fields, shows a progress HUD and calls
 * sendRequest. Each upload's success handler records the path, advances uploadIndex and calls
 * sendRequest again until every image is done, and then uploadRequestInfo sends the request. An
 * error or failure at any step dismisses the HUD and ends the chain.
 */
package com.torlelio.doctormobile.task.background.cert;

import android.content.Context;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.event.CertRequestSuccessEvent;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.StringUtils;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;
import com.torlelio.plugin.hud.ZProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EBean
public class UploadCertTask {
    @RootContext
    Context context;

    @Bean
    ConsultantService httpConsultantService;

    @StringRes(R.string.tip_cert_upload)
    protected String TIP_CERT_UPLOAD;

    List<String> uploadImages = new ArrayList<>();
    /**
     * certImages collects server paths in upload order; uploadImages holds the local paths,
     * indexed by uploadIndex.
     */
    List<String> certImages = new ArrayList<>();
    private ZProgressHUD hud;
    private int uploadIndex = 1;
    private int uploadCount = 0;

    /**
     * The caller's list itself becomes uploadImages. An empty list skips the uploads and posts the
     * request straight away.
     */
    public void uploadCertImages(List<String> certImages) {
        uploadImages = certImages;
        this.certImages = new ArrayList<>();
        hud = new ZProgressHUD(context);
        uploadCount = certImages.size();
        uploadIndex = 0;
        // The tip shows the count done and the total, e.g. 0 and 2 at start, then 1 and 2 after
        // the first upload.
        hud.setMessage(String.format(TIP_CERT_UPLOAD, uploadIndex, uploadCount));
        hud.show();
        sendRequest();
    }

    private void sendRequest() {
        if (uploadIndex < uploadImages.size()) {
            uploadImage(uploadImages.get(uploadIndex));
        } else {
            uploadRequestInfo();
        }
    }

    private void uploadImage(String path) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context, false, false) {
            @Override
            public void onSuccess(JSONObject result) {
                // optString gives an empty string when "path" is missing, and that entry is still
                // kept.
                certImages.add(result.optString("path"));
                uploadIndex++;
                hud.setMessage(String.format(TIP_CERT_UPLOAD, uploadIndex, uploadCount));
                sendRequest();
            }

            @Override
            public void onError(int statusCode, String message, JSONObject error) {
                // sendRequest is not called again, so the remaining images and the request are
                // skipped.
                hud.dismissWithFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismissWithFailure();
            }
        });
        httpConsultantService.uploadImage(path, YihuSharedPrefrence.getToken(context));
    }

    private void uploadRequestInfo() {
        // The attaches string is built from the collected paths before the handler is replaced,
        // and it is the only data postCertRequest receives.
        String attaches = StringUtils.join(",", this.certImages);
        hud.setMessage(context.getString(R.string.tip_upload_info));
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context, false, false) {
            @Override
            public void onSuccess(JSONObject result) {
                hud.dismissWithSuccess(context.getString(R.string.tip_cert_request_success));
                EventBus.getDefault().post(new CertRequestSuccessEvent());
            }

            @Override
            public void onError(int statusCode, String message, JSONObject error) {
                hud.dismissWithFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismissWithFailure();
            }
        });
        httpConsultantService.postCertRequest(attaches);
    }
}

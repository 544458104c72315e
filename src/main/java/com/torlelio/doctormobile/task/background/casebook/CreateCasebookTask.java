/*
 * Uploads a casebook's local images one at a time, then creates a new casebook or updates an
 * existing one with a JSON record of its text and the returned image paths. createCaseBook and
 * modifyCasebook reset the shared fields, show a progress HUD and call sendRequest. Each upload's
 * success handler appends the returned path to imageUrls, advances uploadIndex and calls
 * sendRequest again, so the requests run one after another. When uploadIndex reaches the end of
 * uploadImages, an empty casebookId picks the create request and a set one picks the modify
 * request. Any error or failure dismisses the HUD and ends the chain.
 */
package com.torlelio.doctormobile.task.background.casebook;

import android.content.Context;
import android.text.TextUtils;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.event.CreateCasebookRequestSuccessEvent;
import com.torlelio.doctormobile.service.http.CasebookService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class CreateCasebookTask {
    @RootContext
    Context context;

    @Bean
    CasebookService casebookService;

    @StringRes(R.string.tip_cert_upload)
    protected String TIP_CERT_UPLOAD;
    /**
     * customerId and customerName are sent only by the create request; modifyCasebook leaves them
     * unchanged.
     */
    protected int customerId;
    protected String customerName;
    protected boolean isPrivate;
    protected String text;
    /**
     * uploadImages holds only the local paths still to upload, indexed by uploadIndex; imageUrls
     * collects the paths that go into the record's images array.
     */
    List<String> uploadImages = new ArrayList<>();
    List<String> imageUrls = new ArrayList<>();
    private ZProgressHUD hud;
    private int uploadIndex = 1;
    private int uploadCount = 0;
    /**
     * A null or empty value makes sendRequest end with the create request instead of the modify
     * one.
     */
    private String casebookId;

    /**
     * Every entry is uploaded, with no file-path check as in modifyCasebook, and the given list
     * object itself becomes uploadImages. imageUrls starts empty, and casebookId is cleared so the
     * chain ends with the create request.
     */
    public void createCaseBook(int customerId, String customerName, boolean isPrivate,
                               String text, List<String> uploadImages) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.isPrivate = isPrivate;
        this.text = text;
        this.uploadImages = uploadImages;
        this.imageUrls = new ArrayList<>();
        this.casebookId = null;
        this.hud = new ZProgressHUD(context);
        this.uploadCount = uploadImages.size();
        this.uploadIndex = 0;
        // The tip is formatted with the count done and the total, e.g. 0 and 3 at start, then 1
        // and 3 after the first upload.
        this.hud.setMessage(String.format(TIP_CERT_UPLOAD, this.uploadIndex, this.uploadCount));
        this.hud.show();
        this.sendRequest();
    }

    /**
     * Entries that are file paths ("/...") are local files still to upload; any other entry is kept
     * as an already uploaded path. E.g. ["p1", "/data/a.jpg"] keeps "p1" in imageUrls and uploads one
     * file, whose path is appended after "p1".
     */
    public void modifyCasebook(String casebookId, boolean isPrivate, String text, List<String> uploadImages) {
        this.casebookId = casebookId;
        this.isPrivate = isPrivate;
        this.text = text;
        this.hud = new ZProgressHUD(context);
        this.uploadImages = new ArrayList<>();
        this.imageUrls = new ArrayList<>();
        this.uploadCount = 0;
        // Kept entries come before new uploads in the record: ["/a.jpg", "p1"] ends as "p1"
        // followed by the path returned for /a.jpg.
        for (int i = 0; i < uploadImages.size(); i++) {
            if (uploadImages.get(i).startsWith("/")) {
                this.uploadCount++;
                this.uploadImages.add(uploadImages.get(i));
            } else {
                this.imageUrls.add(uploadImages.get(i));
            }
        }
        this.uploadIndex = 0;
        this.hud.setMessage(String.format(TIP_CERT_UPLOAD, this.uploadIndex, this.uploadCount));
        this.hud.show();
        this.sendRequest();
    }

    private void sendRequest() {
        // An empty upload list goes straight to the create or modify request.
        if (this.uploadIndex < this.uploadImages.size()) {
            this.uploadImage(this.uploadImages.get(this.uploadIndex));
        } else {
            if (TextUtils.isEmpty(this.casebookId))
                this.uploadRequestInfo();
            else
                this.modifyRequestInfo();
        }
    }

    private void uploadImage(String path) {
        // A new handler is set on the service right before each request, replacing the one from
        // the previous step.
        casebookService.setResponseHandler(new JsonHttpResponseHandler(this.context, false, false) {
            @Override
            public void onSuccess(JSONObject result) {
                // optString gives an empty string when the response has no "path", and that empty
                // entry is still added.
                imageUrls.add(result.optString("path"));
                uploadIndex++;
                hud.setMessage(String.format(TIP_CERT_UPLOAD, uploadIndex, uploadCount));
                sendRequest();
            }

            @Override
            public void onError(int statusCode, String message, JSONObject error) {
                // sendRequest is not called here, so the chain stops; calling createCaseBook or
                // modifyCasebook again restarts from the first image.
                hud.dismissWithFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismissWithFailure();
            }
        });
        casebookService.uploadImage(path, YihuSharedPrefrence.getToken(context));
    }

    private void uploadRequestInfo() {
        hud.setMessage(this.context.getString(R.string.tip_upload_info));
        casebookService.setResponseHandler(new JsonHttpResponseHandler(this.context, false, false) {
            @Override
            public void onSuccess(JSONObject result) {
                hud.dismissWithSuccess(context.getString(R.string.tip_cert_request_success));
                EventBus.getDefault().post(new CreateCasebookRequestSuccessEvent());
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

        // The record is {"text": text, "images": imageUrls in order, "voices": []}, e.g. text "ok"
        // with path "p1" gives {"text":"ok","images":["p1"],"voices":[]}.
        JSONObject jsonRecord = new JSONObject();

        // A JSONException is swallowed, and whatever part of the record was built is still sent.
        try {
            jsonRecord.put("text", this.text);
            JSONArray imageArray = new JSONArray();
            for (int i = 0; i < this.imageUrls.size(); i++) {
                imageArray.put(this.imageUrls.get(i));
            }
            jsonRecord.put("images", imageArray);
            JSONArray voiceArray = new JSONArray();
            jsonRecord.put("voices", voiceArray);
        } catch (JSONException en) {
        }

        // The create request carries the customer fields and the privacy flag, with the record as
        // a JSON string.
        casebookService.createCasebook(this.customerId, this.customerName, this.isPrivate, jsonRecord.toString());
    }

    /**
     * Sends the same record as uploadRequestInfo, but against casebookId instead of the customer;
     * success posts the same CreateCasebookRequestSuccessEvent.
     */
    private void modifyRequestInfo() {
        hud.setMessage(this.context.getString(R.string.tip_upload_info));
        casebookService.setResponseHandler(new JsonHttpResponseHandler(this.context, false, false) {
            @Override
            public void onSuccess(JSONObject result) {
                hud.dismissWithSuccess(context.getString(R.string.tip_cert_request_success));
                EventBus.getDefault().post(new CreateCasebookRequestSuccessEvent());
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

        JSONObject jsonRecord = new JSONObject();

        try {
            jsonRecord.put("text", this.text);
            JSONArray imageArray = new JSONArray();
            for (int i = 0; i < this.imageUrls.size(); i++) {
                imageArray.put(this.imageUrls.get(i));
            }
            jsonRecord.put("images", imageArray);
            JSONArray voiceArray = new JSONArray();
            jsonRecord.put("voices", voiceArray);
        } catch (JSONException en) {
        }

        casebookService.modifyCasebook(this.casebookId, this.isPrivate, jsonRecord.toString());
    }
}

/*
 * Uploads a new avatar in two requests. uploadImage compresses the picked image to an upload path
 * and sends it as a plain image. On success, the returned path is passed to upload, which
 * registers it as the avatar and hands the resulting avatar to the activity. Each step sets its
 * own response handler on the shared service just before its call. Errors, or an empty path,
 * dismiss the activity's HUD.
 */
package com.torlelio.doctormobile.task.background.settings.info;

import android.net.Uri;
import android.text.TextUtils;

import com.torlelio.doctormobile.activity.settings.UserInfoActivity;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.FilePathUtils;
import com.torlelio.doctormobile.util.ImageUtils;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class UploadAvatarTask {
    @RootContext
    UserInfoActivity context;

    @Bean
    ConsultantService consultantService;

    public void upload(String path) {
        consultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                // Takes avatar from the item object in the response and passes it to the activity.
                String avatar = json.optJSONObject("item").optString("avatar");
                context.updateAvatar(avatar);
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                // Keeps the base handler's error behaviour and also closes the HUD.
                super.onError(errorCode, failDesc, response);
                context.dismissHud();
            }
        });
        consultantService.uploadAvatar(path);
    }

    public void uploadImage(Uri fileUri) {
        String fromPath = fileUri.getPath();
        String toPath = FilePathUtils.getAvatarUploadPath(context);
        // The image is compressed to BASE_AVATAR_SIZE in both dimensions, and the upload sends the
        // file at toPath, not the original.
        ImageUtils.compressImage(fromPath, toPath, ImageUtils.BASE_AVATAR_SIZE, ImageUtils.BASE_AVATAR_SIZE);
        consultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                String path = json.optString("path");
                // A missing or empty path ends the chain with only the HUD dismissed.
                if (!TextUtils.isEmpty(path)) {
                    // This starts the second request, which replaces the response handler set
                    // here.
                    upload(path);
                } else {
                    context.dismissHud();
                }
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                super.onError(errorCode, failDesc, response);
                context.dismissHud();
            }
        });
        consultantService.uploadImage(toPath, YihuSharedPrefrence.getToken(context));
    }

}

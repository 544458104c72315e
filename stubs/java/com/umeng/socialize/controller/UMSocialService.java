// Stand-in for the Umeng social SDK's share controller (com.umeng.socialize.controller.UMSocialService);
// get one from UMServiceFactory.getUMSocialService(descriptor).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {

    void setShareContent(String content);

    void setShareMedia(UMediaObject media);

    /**
     * Opens the share panel; here Android's own share chooser (forceLogin has no meaning there).
     */
    void openShare(Activity activity, boolean forceLogin);
}

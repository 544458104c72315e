// Stand-in for the Umeng social SDK's controller factory (com.umeng.socialize.controller.UMServiceFactory):
// one share controller per descriptor (e.g. "com.umeng.share"). openShare hands the content to
// Android's share chooser (Intent.ACTION_SEND through Intent.createChooser); no Umeng or WeChat
// service is involved.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new ChooserSocialService();
            services.put(descriptor, service);
        }
        return service;
    }

    private static class ChooserSocialService implements UMSocialService {

        private String content;
        private UMImage image;
        /**
         * Only one platform content is kept. Each BaseShareContent given to setShareMedia replaces
         * the one before, so a CircleShareContent set after a WeiXinShareContent is the one used,
         * whereas the Umeng SDK keeps a separate content for each platform.
         */
        private BaseShareContent platformContent;

        @Override
        public void setShareContent(String content) {
            this.content = content;
        }

        @Override
        public void setShareMedia(UMediaObject media) {
            if (media instanceof UMImage) {
                image = (UMImage) media;
            } else if (media instanceof BaseShareContent) {
                platformContent = (BaseShareContent) media;
            }
        }

        @Override
        public void openShare(Activity activity, boolean forceLogin) {
            String text = content;
            UMImage shareImage = image;
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            if (platformContent != null) {
                if (TextUtils.isEmpty(text)) {
                    text = platformContent.getShareContent();
                }
                if (platformContent.getTitle() != null) {
                    send.putExtra(Intent.EXTRA_SUBJECT, platformContent.getTitle());
                }
                if (shareImage == null) {
                    shareImage = platformContent.getShareImage();
                }
            }
            send.putExtra(Intent.EXTRA_TEXT, text);
            if (shareImage != null) {
                send.putExtra(Intent.EXTRA_STREAM, shareImage.toUri());
            }
            activity.startActivity(Intent.createChooser(send, "分享到"));
        }
    }
}

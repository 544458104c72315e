package com.torlelio.doctormobile.activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.torlelio.doctormobile.R;

/**
 * Base of the screens that share through the Umeng social service. A subclass fills in its content
 * and calls initSocialShare() once, then umSocialService.openShare(...) opens the share panel.
 * The default image is the app logo and the default text is text_share_content; each subclass
 * gives the WeChat friend and Moments contents.
 */
public abstract class ShareBaseActivity extends BaseActivity {

    protected UMSocialService umSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * The image the WeChat contents also use; set by putShareImage().
     */
    protected UMImage shareUMImage;

    /**
     * Puts every share part into the service, image first because the WeChat contents use it.
     */
    protected void initSocialShare() {
        putShareImage();
        putShareContent();
        putWeiXinShare();
        putCircleShare();
    }

    protected void putShareImage() {
        shareUMImage = new UMImage(this, R.drawable.image_share_logo);
        umSocialService.setShareMedia(shareUMImage);
    }

    protected void putShareContent() {
        umSocialService.setShareContent(getString(R.string.text_share_content));
    }

    protected abstract void putWeiXinShare();

    protected abstract void putCircleShare();
}

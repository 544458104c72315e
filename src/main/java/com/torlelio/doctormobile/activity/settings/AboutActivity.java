/*
 * Shows the app version and an about screen whose rows open sharing, the protocol page, the
 * contact screen and an update check. init builds the share text, title and link from string
 * resources and the logged-in user's nickname, then sets up sharing and registers the update
 * listener. The put* overrides pass those fields and the logo image to the shared umSocialService
 * when a share is built. A version check shows the progress HUD, and the listener hides it and
 * reports the result.
 */
package com.torlelio.doctormobile.activity.settings;

import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.ShareBaseActivity;
import com.torlelio.doctormobile.activity.WebBrowserActivity_;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.plugin.hud.ZProgressHUD;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends ShareBaseActivity {

    @ViewById
    TextView tvVersion;

    @Bean
    protected LoginUserManager userManager;
    /**
     * Progress indicator shown while a version check runs; the update listener hides it, and
     * onDestroy dismisses it.
     */
    private ZProgressHUD hud;
    private User user;
    /**
     * The title followed directly by the url, with no separator. The content, WeiXin and Circle
     * share overrides all read it.
     */
    private String shareContent;
    private String title;
    private String url;

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_about_yihu);
        tvVersion.setText(AppUtils.getVersionName(this));

        hud = new ZProgressHUD(this);
        hud.setSpinnerType(2);

        user = userManager.getUser();

        // 请求分享内容
        StringBuffer buffer = new StringBuffer();
        title = getResources().getString(R.string.text_share_content);
        buffer.append(title);
        // The share url template takes the user's nickname as its format argument, so user must be
        // loaded from userManager before this line.
        url = String.format(getResources().getString(R.string.text_share_url), user.getNickName());
        buffer.append(url);
        shareContent = buffer.toString();

        // Called only after shareContent, title and url are set, so the share overrides have
        // values to pass on.
        initSocialShare();

        // Registered once here, before any check can start. Every returned status hides the HUD
        // first; a status outside 0 to 3 only hides it and shows no message.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                hud.hide();
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        UIHelper.croutonInfo(AboutActivity.this, getString(R.string.tip_update_no_new));
                        break;
                    case 2: // none wifi
                        UIHelper.croutonInfo(AboutActivity.this, getString(R.string.tip_update_no_wifi));
                        break;
                    case 3: // time out
                        UIHelper.croutonInfo(AboutActivity.this, getString(R.string.tip_update_time_out));
                        break;
                }
            }
        });
    }

    @Click(R.id.layout_share)
    protected void openShare() {
        umSocialService.openShare(this, false);
    }

    @Override
    protected void putShareImage() {
        super.putShareImage();
        // Kept in shareUMImage because putWeiXinShare and putCircleShare attach this same field,
        // so it needs to be set before they run for their shares to carry the logo.
        shareUMImage = new UMImage(AboutActivity.this, R.drawable.image_share_logo);
        umSocialService.setShareMedia(shareUMImage);
    }

    @Override
    protected void putShareContent() {
        super.putShareContent();
        umSocialService.setShareContent(shareContent);
    }

    /**
     * Replaces the generic media with a WeiXinShareContent that carries the same text, title, link
     * and logo image.
     */
    @Override
    protected void putWeiXinShare() {
        WeiXinShareContent wxContent = new WeiXinShareContent();
        wxContent.setShareContent(shareContent);
        wxContent.setTitle(title);
        wxContent.setTargetUrl(url);
        wxContent.setShareImage(shareUMImage);
        umSocialService.setShareMedia(wxContent);
    }

    @Override
    protected void putCircleShare() {
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(shareUMImage);
        circleMedia.setTargetUrl(url);
        umSocialService.setShareMedia(circleMedia);
    }

    @Click(R.id.layout_protocol)
    protected void openProtocol() {
        WebBrowserActivity_.intent(AboutActivity.this).url(getString(R.string.url_protocol)).start();
    }

    @Click(R.id.layout_contact_us)
    protected void openContactUs() {
        ContactUsActivity_.intent(this).start();
    }

    @Click(R.id.layout_check_version)
    protected void checkVersion() {
        // The HUD stays up until onUpdateReturned fires for this request.
        hud.show();
        UmengUpdateAgent.update(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the HUD and clears pending crouton messages so neither outlives the activity.
        hud.dismiss();
        UIHelper.clearCrouton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session statistics hook, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

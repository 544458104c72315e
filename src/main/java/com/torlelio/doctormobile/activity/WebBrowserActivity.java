/*
 * Loads url into a WebView with JavaScript on. The progress bar shows from page start to page
 * finish and follows each progress update. The title starts as shareTitle and is replaced by each
 * non-empty page title. With hasMore, initSocialShare runs the overridden put methods in order, so
 * the page image or the logo is chosen before the WeChat and Moments contents copy shareUMImage.
 * Back steps through the WebView's history before leaving.
 */
package com.torlelio.doctormobile.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.torlelio.doctormobile.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page (url) in the app; the title follows the page's title. With hasMore the right
 * nav button shares the page: shareTitle, shareContent, the url and shareImageUrl.
 */
@EActivity(R.layout.activity_web_browser)
public class WebBrowserActivity extends ShareBaseActivity {

    @ViewById
    protected WebView webView;
    @ViewById
    protected ProgressBar pbLoading;

    @Extra("url")
    protected String url;
    @Extra("hasMore")
    protected boolean hasMore;
    /**
     * Picture of the shared page (a full URL); without one the app logo is shared.
     */
    @Extra("shareImageUrl")
    protected String shareImageUrl;
    @Extra("shareTitle")
    protected String shareTitle;
    @Extra("shareContent")
    protected String shareContent;

    @AfterViews
    protected void init() {
        enableBackButton();
        // A missing shareTitle shows an empty title until the page reports its own.
        initTitle(shareTitle == null ? "" : shareTitle);

        if (hasMore) {
            getRightButton().setText(R.string.text_share);
            // Without hasMore none of this page's share content is set, and the right button keeps
            // its default.
            initSocialShare();
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pbLoading.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0 to 100 and feeds the same bar.
                pbLoading.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    // Empty titles are skipped so the current title stays.
                    titleLabel.setText(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Click(R.id.btnNavRight)
    protected void share() {
        MobclickAgent.onEvent(this, "WebBrowserShareClickEvent");
        umSocialService.openShare(this, false);
    }

    @Override
    protected void putShareImage() {
        // Null or empty falls back to the base class, which shares the app logo.
        if (TextUtils.isEmpty(shareImageUrl)) {
            super.putShareImage();
        } else {
            shareUMImage = new UMImage(this, shareImageUrl);
            umSocialService.setShareMedia(shareUMImage);
        }
    }

    @Override
    protected void putShareContent() {
        // Replaces the default share text with this page's content and link.
        umSocialService.setShareContent(getShareText());
    }

    @Override
    protected void putWeiXinShare() {
        WeiXinShareContent wxContent = new WeiXinShareContent();
        wxContent.setShareContent(getShareText());
        // shareTitle is passed as it stands, null if the caller gave none.
        wxContent.setTitle(shareTitle);
        // Both WeChat contents link back to the page being shown.
        wxContent.setTargetUrl(url);
        wxContent.setShareImage(shareUMImage);
        umSocialService.setShareMedia(wxContent);
    }

    @Override
    protected void putCircleShare() {
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(getShareText());
        circleMedia.setTitle(shareTitle);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareImage(shareUMImage);
        umSocialService.setShareMedia(circleMedia);
    }

    /**
     * The content followed by the link, e.g. "新功能上线 http://..." (only the link if no content).
     */
    private String getShareText() {
        return TextUtils.isEmpty(shareContent) ? url : shareContent + " " + url;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages visited here before leaving the screen.
        if (webView.canGoBack()) {
            // Back steps through the pages visited here before the screen itself closes.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page sessions are opened here and closed in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows the logged-in user's card. loadQr first sets the nickname from LoginUserManager, then asks
 * the consultant service for the QR-code and avatar URLs and hands them to the image loader.
 * isLoaded turns true only when the QR image finishes loading, and until then a long press on the
 * card does nothing. After that, the long press opens an action sheet whose one extra button
 * copies layoutQr into a bitmap and inserts it into the media-store gallery.
 */
package com.torlelio.doctormobile.task.background;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MyCardActivity;
import com.torlelio.doctormobile.component.view.ActionSheet;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EBean
public class MyCardTask implements ActionSheet.ActionSheetListener {

    @RootContext
    protected MyCardActivity context;

    @ViewById
    protected RelativeLayout layoutQr;

    @ViewById
    protected ImageView imgQr;

    @ViewById
    protected ImageView imgAvatar;

    @ViewById
    protected TextView tvYhNumber;

    @Bean
    protected ImageLoaderManager imageLoaderManager;

    @Bean
    protected LoginUserManager userManager;

    @Bean
    protected ConsultantService httpConsultantService;
    protected User user;
    @StringRes(R.string.text_save_to_gallery)
    protected String TEXT_SAVE_TO_GALLERY;
    /**
     * Written by the image-loader callback and read by the long-press handler; nothing in this
     * class sets it back to false.
     */
    private boolean isLoaded = false;

    public void loadUser() {

        user = userManager.getUser();

        // The name is set only when it is non-empty, so an empty nickname leaves whatever text the
        // layout already has; the view is looked up through the activity rather than the
        // tvYhNumber field.
        if (!TextUtils.isEmpty(user.getNickName())) {
            TextView mTextView=((TextView) context.findViewById(R.id.tvYhNumber));
            mTextView.setText(user.getNickName());
        }
    }

    /**
     * The user is loaded before the request, so the nickname appears without waiting for the
     * network.
     */
    public void loadQr() {
        loadUser();
        loadQrFromWeb();
    }

    public void loadQrFromWeb() {

        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                // optString returns an empty string for a missing key, so an absent qrcode or
                // avatar reaches the loaders as "".
                JSONObject item = json.optJSONObject("item");
                String qrCode = item.optString("qrcode");
                String avatar = item.optString("avatar");
                // The avatar is requested at once, whatever happens with the QR image afterwards.
                loadAvatar(avatar);

                ImageLoaderManager.getInstance().getImageLoader(context).displayImage(
                        qrCode,
                        imgQr, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Only a completed load sets the flag; failure or cancellation
                                // leaves it false, so the save sheet stays disabled.
                                isLoaded = true;
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }
        });
        httpConsultantService.getQrCode();
    }

    @LongClick(R.id.layoutQr)
    protected void showSaveCardDialog() {
        if (isLoaded) {
            MobclickAgent.onEvent(context, "MyCardActivityLongClickEvent");
            // The sheet has cancel plus a single other button, at index 0; this object gets the
            // choice through onOtherButtonClick.
            ActionSheet.createBuilder(context, context.getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.text_cancel)
                    .setOtherButtonTitles(TEXT_SAVE_TO_GALLERY)
                    .setCancelableOnTouchOutside(true).setListener(this).show();
        }
    }

    private void saveCardToGallery() {
        // The drawing cache is on only long enough to copy it; createBitmap copies it, so the
        // bitmap outlives the cache once it is turned off again.
        layoutQr.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(layoutQr.getDrawingCache());
        layoutQr.setDrawingCacheEnabled(false);
        // insertImage returns null when it fails, so the success toast shows only for a saved
        // image and a failure is silent.
        if (MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "", "") != null) {
            Toast.makeText(context, R.string.tip_save_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is the save-to-gallery button, the only button besides cancel.
        if (index == 0) {
            saveCardToGallery();
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    private void loadAvatar(String avatar) {
        // Draws the avatar URL into imgAvatar as a round image through the image-loader manager.
        imageLoaderManager.displayRoundAvatar(context, imgAvatar, avatar, 40);
    }

}

/*
 * Collects certificate images from the gallery picker (request 10005) or the camera (10004),
 * chosen through an ActionSheet. Each image is compressed into the cache dir and shown as a
 * thumbnail before the add button. On submit a copy of the paths goes to UploadCertTask.
 * certImages and the thumbnail children of layoutCertImages are kept in the same order, so a
 * RemoveImageEvent from the preview screen removes both by one index. CertRequestSuccessEvent
 * leads to a delayed finish, and EventBus stays registered from onCreate to onDestroy.
 */
package com.torlelio.doctormobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.component.view.ActionSheet;
import com.torlelio.doctormobile.event.CertRequestSuccessEvent;
import com.torlelio.doctormobile.task.background.cert.UploadCertTask;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.ImageUtils;
import com.torlelio.doctormobile.util.IntentUtils;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.plugin.event.RemoveImageEvent;
import com.torlelio.plugin.photoselector.model.PhotoModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * 医生认证：选择（相册或拍照）执业证书等图片，提交后 UploadCertTask 逐张上传并提交认证申请，
 * 成功后关闭。
 */
@EActivity(R.layout.activity_attestation)
public class AttestationActivity extends BaseFragmentActivity implements ActionSheet.ActionSheetListener {

    @ViewById
    protected LinearLayout layoutCertImages;
    @ViewById
    protected ImageView imgAddImage;

    @Bean
    protected UploadCertTask task;

    @StringRes(R.string.text_from_gallery)
    String TEXT_FROM_GALLERY;
    @StringRes(R.string.text_take_photo)
    String TEXT_TAKE_PHOTO;

    /**
     * Cap on kept images. The gallery request count, the guard in addImage and the add button's
     * visibility all use it.
     */
    private int MAX_UPLOAD_SIZE = 4;
    /**
     * Thumbnail edge in dp, converted to pixels for each new view.
     */
    private int PHOTO_SIZE_DP = 80;
    /**
     * Compressed copies (cache dir) of the chosen images, in the order they are shown and sent.
     */
    private List<String> certImages = new ArrayList<String>();
    /**
     * Set when the camera is launched; cameraImage reads the photo back from this URI or deletes
     * it.
     */
    private Uri photoUri;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.title_attestation);
    }

    @Click(R.id.imgAddImage)
    protected void onSelectImageClick() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.text_cancel)
                .setOtherButtonTitles(TEXT_FROM_GALLERY, TEXT_TAKE_PHOTO)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            // Asks only for the slots still free, e.g. one image kept gives 4 - 1 = 3.
            IntentUtils.startGalleryIntent(this, MAX_UPLOAD_SIZE - certImages.size());
        }
        if (index == 1) {
            photoUri = IntentUtils.startCameraIntent(this);
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @OnActivityResult(10005)
    protected void selectImages(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The picker returns its selection as a serializable list under "photos"; the cast is
            // unchecked.
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            if (photos != null && !photos.isEmpty()) {
                for (PhotoModel m : photos) {
                    addImage(m.getOriginalPath());
                }
            } else {
                UIHelper.ToastMessage(this, R.string.tip_no_photo_selected);
            }
        }
    }

    @OnActivityResult(10004)
    protected void cameraImage(int resultCode, Intent data) {
        // On a cancelled or failed capture, the entry made at photoUri is deleted so no empty
        // media item is left behind.
        if (resultCode == RESULT_OK && photoUri != null) {
            addImage(AppUtils.getPathFromMedia(this, photoUri));
        } else if (photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
        }
    }

    /**
     * Shows a scaled copy of the image (longest side 1024) and keeps that copy for upload.
     */
    private void addImage(String filePath) {
        // Stops extra images once four are kept, e.g. when more arrive in one result than there
        // are free slots.
        if (certImages.size() >= MAX_UPLOAD_SIZE) {
            return;
        }
        int[] wh = ImageUtils.getImageWidthHeight(filePath);
        // An image whose size reads as zero cannot be scaled, so it is skipped without a message.
        if (wh[0] == 0 || wh[1] == 0) {
            return;
        }
        int[] newWH = AppUtils.scaleWidthHeight(wh[0], wh[1], 1024);
        // The time plus the current count keeps names distinct when several images are added in
        // the same millisecond.
        String destFilePath = getCacheDir() + "/cert_" + System.currentTimeMillis() + "_" + certImages.size() + ".jpg";
        ImageUtils.compressImage(filePath, destFilePath, newWH[0], newWH[1]);
        certImages.add(destFilePath);

        int size = AppUtils.dip2px(this, PHOTO_SIZE_DP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(0, 0, AppUtils.dip2px(this, 8), 0);
        ImageView imageView = new ImageView(this);
        // The tag is the upload path; the preview's RemoveImageEvent is matched against it.
        imageView.setTag(destFilePath);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageURI(Uri.fromFile(new File(destFilePath)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCertImageClick(v);
            }
        });
        // Inserts before the last child, the add button, so views and certImages keep the same
        // order.
        layoutCertImages.addView(imageView, layoutCertImages.getChildCount() - 1);
        updateAddButton();
    }

    /**
     * Opens the preview at the tapped image; images can be deleted there.
     */
    protected void onCertImageClick(View view) {
        String tag = (String) view.getTag();
        ArrayList<PhotoModel> models = new ArrayList<PhotoModel>();
        int position = 0;
        // Position falls back to 0 if the tapped tag is not in the list.
        for (int i = 0; i < certImages.size(); i++) {
            models.add(new PhotoModel(certImages.get(i)));
            if (certImages.get(i).equals(tag)) {
                position = i;
            }
        }
        IntentUtils.startImageGalleryIntent(this, models, position, true);
    }

    public void onEventMainThread(RemoveImageEvent event) {
        // Events for paths this screen does not hold give -1 and are ignored.
        int index = certImages.indexOf(event.getFilePath());
        if (index >= 0) {
            certImages.remove(index);
            // Image views come before the add button in the same order as certImages.
            layoutCertImages.removeViewAt(index);
            updateAddButton();
        }
    }

    private void updateAddButton() {
        // At four images the add button is hidden; it returns as soon as one is removed.
        imgAddImage.setVisibility(certImages.size() < MAX_UPLOAD_SIZE ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.btnSubmit)
    protected void submit() {
        if (certImages.isEmpty()) {
            UIHelper.ToastMessage(this, R.string.tip_no_photo_selected);
        } else {
            MobclickAgent.onEvent(this, "AttestationSubmitClickEvent");
            // Passes a copy, so removing an image while the upload runs does not change the list
            // being sent.
            task.uploadCertImages(new ArrayList<String>(certImages));
        }
    }

    public void onEventMainThread(CertRequestSuccessEvent event) {
        finishAfterTip();
    }

    /**
     * Leaves the success HUD on screen for a moment before closing.
     */
    @UiThread(delay = 1500)
    protected void finishAfterTip() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered until destroy: the preview screen (on top) posts RemoveImageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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

/*
 * Composes one message to send to many selected customers at once: a customer token field, text,
 * and at most one image. Customers come from a selection screen (request 10018) and are mirrored
 * in the contacts list. Images come from the gallery picker (10005) or the camera (10004); each is
 * uploaded through massTask and shown locally as a compressed copy. The uploaded URL arrives later
 * as an EventBus HashMap event and is kept in imageUrl, which the send button passes to
 * massTask.saveMass with the contacts and text. Bus registration spans onCreate to onDestroy, and
 * a dialog asks before leaving with unsent text or image.
 */
package com.torlelio.doctormobile.activity.mass;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.YiHuLog;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.activity.followup.SelectPatientActivity_;
import com.torlelio.doctormobile.component.view.ActionSheet;
import com.torlelio.doctormobile.custom.view.contactbubble.ContactsCompletionView;
import com.torlelio.doctormobile.custom.view.contactbubble.FilteredArrayAdapter;
import com.torlelio.doctormobile.custom.view.contactbubble.TokenCompleteTextView;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.ModifyFollowUpSuccessEvent;
import com.torlelio.doctormobile.event.SaveSuccessEvent;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.operator.SoundPlayer;
import com.torlelio.doctormobile.task.background.mass.MassTask;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.ImageUtils;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.plugin.event.RemoveImageEvent;
import com.torlelio.plugin.photoselector.model.PhotoModel;
import com.torlelio.plugin.photoselector.ui.PhotoPreviewActivity;
import com.torlelio.plugin.photoselector.ui.PhotoSelectorActivity;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_create_mass)
public class CreateMassActivity extends BaseFragmentActivity implements ActionSheet.ActionSheetListener,
        ISimpleDialogListener {

    /**
     * Displays the chosen customers as tokens; the contacts list, not this view, is what gets
     * sent.
     */
    @ViewById
    protected ContactsCompletionView tvCustomer;
    @ViewById
    protected EditText etContent;
    @ViewById
    protected ImageView imgAddImage;

    TalkDetail imageMessage;
    /**
     * MediaStore row created just before the camera starts; the camera writes its photo there, and
     * the row is deleted if capture is cancelled.
     */
    Uri photoUri;
    @SystemService
    InputMethodManager imm;

    @Bean
    protected MassTask massTask;
    @StringRes(R.string.text_from_gallery)
    String TEXT_FROM_GALLERY;
    @StringRes(R.string.text_take_photo)
    String TEXT_TAKE_PHOTO;

    private List<CustomerContact> contacts;
    /**
     * URL of the uploaded image; empty or null means no image. It drives getUploadImageCount, the
     * back-press check and what saveMass sends.
     */
    private String imageUrl;

    private ArrayAdapter<CustomerContact> adapter;
    /**
     * Path of the compressed local copy; the same path is stored as the tag of imgAddImage.
     */
    private String destFilePath;
    /**
     * Most images allowed. The picker is told this minus the current count, so it gets 1 with no
     * image and 0 once one is uploaded.
     */
    int MAX_UPLOAD_SIZE = 1;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.title_create_mass);
        getRightButton().setText(R.string.text_send);

        contacts = new ArrayList<>();
        // keepObject rejects every contact, so typing never offers suggestions; tokens come only
        // from the selection result.
        adapter = new FilteredArrayAdapter<CustomerContact>(this,
                R.layout.cell_contacts_completion_view,
                contacts) {
            @Override
            protected boolean keepObject(CustomerContact obj, String mask) {
                return false;
            }
        };
        tvCustomer.setAdapter(adapter);
        // Tapping a token deletes it, and the listener below removes the matching entry from
        // contacts so the two stay in step.
        tvCustomer.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        tvCustomer.setOnItemDeleteListener(new TokenCompleteTextView.OnItemDeleteListener() {
            @Override
            public void delete(int position) {
                try {
                    // If the position does not index into contacts, the exception is dropped and
                    // contacts stays unchanged.
                    contacts.remove(position);
                } catch (Exception e) {

                }
            }
        });
    }

    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        if (isAllContentValid()) {
            // Validation checks the trimmed text, which is also what gets sent. Text made only of
            // spaces fails the check.
            massTask.saveMass(contacts, etContent.getText().toString().trim(), imageUrl);
        }
    }

    /**
     * 检查所有内容是否合法
     */
    private boolean isAllContentValid() {
        // Customers are checked before text, so only the first failing check shows a toast.
        boolean isValid = false;
        if (contacts.size() == 0) {
            Toast.makeText(this, R.string.tip_follow_up_customer_invalid, Toast.LENGTH_SHORT)
                    .show();
        } else {
            String editContent = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(editContent)) {
                Toast.makeText(this, R.string.tip_follow_up_edit_content_invalid, Toast
                        .LENGTH_SHORT).show();
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Click(R.id.tv_add_customer)
    protected void onClickCustomerEdit() {
        // Hides the keyboard before the selection screen opens.
        imm.hideSoftInputFromWindow(tvCustomer.getWindowToken(), 0);
        gotoSelectPatient();
    }

    /**
     * 选择用户
     */
    @Click
    protected void gotoSelectPatient() {
        // Sends the current list under "extras_contacts"; the result comes back under the same key
        // in setCustomerContacts. The cast relies on contacts being the ArrayList made in init.
        SelectPatientActivity_.intent(this).extra("extras_contacts", (Serializable) contacts).startForResult(10018);
    }


    /**
     * 选择控件操作
     */
    @Click
    protected void onSelectImageClick() {
        // Button order matters: index 0 is the gallery and index 1 the camera, as handled in
        // onOtherButtonClick.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.text_cancel)
                .setOtherButtonTitles(TEXT_FROM_GALLERY, TEXT_TAKE_PHOTO)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    public void openImagePicker() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // Example: with no uploaded image, 1 - 0 = 1 photo may be picked; after an upload, 1 - 1 =
        // 0.
        intent.putExtra("key_max", MAX_UPLOAD_SIZE - getUploadImageCount());
        startActivityForResult(intent, 10005);
    }

    private int getUploadImageCount() {
        return TextUtils.isEmpty(imageUrl) ? 0 : 1;
    }

    private void addImage(String filePath) {
        // The upload starts from the saved copy before the size check below, so it goes ahead even
        // when the preview is not updated.
        String content = ChatImageManager.saveSendImageReturnPath(this, filePath);
        massTask.uploadImage(content);

        int[] wh = ImageUtils.getImageWidthHeight(filePath);
        // A zero width or height means the dimensions could not be read; the preview and its click
        // handler then stay as they were.
        if (wh[0] == 0 || wh[1] == 0)
            return;
        // Target size comes from scaleWidthHeight with 1024 as its limit; the compressed file is
        // written to a new cache path.
        int[] newWH = AppUtils.scaleWidthHeight(wh[0], wh[1], 1024);
        destFilePath = getCompressedCertImagePath();
        ImageUtils.compressImage(filePath, destFilePath, newWH[0], newWH[1]);

        // The tag holds the shown path: onCertImageClick reads it, and RemoveImageEvent compares
        // against it.
        imgAddImage.setTag(destFilePath);

        imgAddImage.setImageURI(Uri.fromFile(new File(destFilePath)));
        imgAddImage.setClickable(true);
        // Replaces the add-image handler with opening the preview; RemoveImageEvent puts the
        // add-image handler back.
        imgAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCertImageClick(v);
            }
        });
    }

    /**
     * 压缩图片的保存路径
     */
    private String getCompressedCertImagePath() {
        // The millisecond timestamp gives every compression its own file name in the cache
        // directory.
        String destFilePath = getCacheDir() + "/cert_" + System.currentTimeMillis() + ".jpg";
        return destFilePath;
    }

    /**
     * 进入相册
     */
    protected void onCertImageClick(View view) {
        String tag = (String) view.getTag();
        YiHuLog.log(tag);
        ArrayList<PhotoModel> models = new ArrayList<PhotoModel>();
        int position = 0;
        PhotoModel m = new PhotoModel(tag);
        models.add(m);
        // Opens the preview with the one shown image at position 0, marked deletable.
        openImageGallery(models, position, true);
    }

    private void openImageGallery(ArrayList<PhotoModel> models, int position, boolean deletable) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        bundle.putSerializable("photos", models);
        bundle.putInt("position", position);
        // The deletable flag is sent as the int 1 and is left out entirely otherwise.
        if (deletable)
            bundle.putInt("deletable", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnActivityResult(10018)
    protected void setCustomerContacts(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The selection result is the whole list, so it replaces contacts instead of being
            // merged in.
            contacts.clear();
            contacts.addAll((ArrayList<CustomerContact>) data.getSerializableExtra("extras_contacts"));
            tvCustomer.clear();
            tvCustomer.setText("");
            // Example: with 7 contacts, tokens are added for indexes 0 to 4, then "...等7人" is
            // appended and the loop stops. With 5 or fewer, every contact gets a token and no
            // suffix is added.
            for (int i = 0; i < contacts.size(); i++) {
                tvCustomer.addObject(contacts.get(i));
                if (i == 4) {
                    tvCustomer.append("...等" + contacts.size() + "人");
                    break;
                }
            }
        }
    }

    @OnActivityResult(10005)
    protected void selectImages(int resultCode, Intent data) {
        // A cancelled picker leaves the current image and URL untouched.
        if (resultCode != RESULT_OK)
            return;
        Bundle bundle = data.getExtras();
        List<PhotoModel> photos = (List<PhotoModel>) bundle.getSerializable("photos");
        if (photos != null && !photos.isEmpty()) {
            for (PhotoModel m : photos) {
                // Each picked photo goes through addImage; the picker limit normally keeps this to
                // one.
                addImage(m.getOriginalPath());
            }
        } else {
            UIHelper.ToastMessage(this, R.string.tip_no_photo_selected);
        }
    }

    /**
     * 选如果摄像头拍的照片，添加图片到编辑的layout中
     */
    @OnActivityResult(10004)
    protected void cameraImage(int resultCode, Intent data) {
        // On a cancelled capture, the empty MediaStore row inserted in onOtherButtonClick is
        // deleted.
        if (resultCode != RESULT_OK) {
            if (photoUri != null) {
                getContentResolver().delete(photoUri, null, null);
            }
            return;
        }

        if (photoUri != null) {
            // Resolves the content URI to a file path for addImage.
            String sourcePath = AppUtils.getPathFromMedia(this, photoUri);
            addImage(sourcePath);
        }

    }

    public void onEventMainThread(HashMap<String, String> event) {
        // Other senders also post HashMap events, so only those whose "action" names this
        // generated activity are used. containsKey is checked first so that equals is never called
        // on null.
        if (event.containsKey("action") && event.get("action").equals("CreateMassActivity_")) {
            // Until this arrives imageUrl is still empty, so sending before the upload finishes
            // sends no image.
            imageUrl = event.get("url");
        }
    }

    public void onEventMainThread(SaveSuccessEvent event) {
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_send_mass_success));
        // Reports RESULT_OK to the starting activity.
        setResult(RESULT_OK);
    }


    public void onEventMainThread(RemoveImageEvent event) {
        // Only resets the view and the uploaded URL when the removed path is the one shown. The
        // add-image click handler is then restored.
        if (imgAddImage.getTag() != null && imgAddImage.getTag().toString().equals(event.getFilePath())) {
            imgAddImage.setTag(null);
            imageUrl = null;
            imgAddImage.setImageResource(R.drawable.icon_add_mass_img);
            imgAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectImageClick();
                }
            });
        }
    }

    /**
     * 修改随访成功
     */
    public void onEventMainThread(ModifyFollowUpSuccessEvent event) {
        // Handled in the same way as a successful send: a message, then RESULT_OK with an empty
        // intent.
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_modify_follow_up_success));

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            openImagePicker();
        }
        if (index == 1) {
            // The timestamp becomes the title of the new MediaStore image row.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            // Inserting an empty row yields the URI the camera writes to, and the one cameraImage
            // later reads or deletes.
            photoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent();
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 10004);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The only dialog here that sets a positive button is the back-press check, so confirming
        // discards the draft and closes.
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
        // Also releases the shared SoundPlayer instance.
        SoundPlayer.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        // The text is not trimmed here, so spaces alone count as a draft. Leaving without a dialog
        // needs both empty text and no uploaded image.
        if (TextUtils.isEmpty(etContent.getText().toString()) && TextUtils.isEmpty(imageUrl)) {
            super.onBackPressed();
        } else {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setTitle(R.string.title_tip).setMessage(R.string.tip_edit_backpressed_check)
                    .setPositiveButtonText(R.string.text_confirm)
                    .setNegativeButtonText(R.string.text_cancel).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

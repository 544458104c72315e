/*
 * Screen for writing a new casebook entry for a customer or editing an existing one, holding text,
 * a private flag and images laid out in two rows. Images come from the gallery picker, the camera,
 * chat images passed in, a prefilled chat message or the existing casebook. Each one passes
 * through addImage, which compresses it into the cache and adds an ImageView whose tags carry its
 * paths. The two rows are the only record of the chosen images, and the getters read them back.
 * Saving and removal from the preview report back as EventBus events, delivered while the activity
 * is registered between onCreate and onDestroy.
 */
package com.torlelio.doctormobile.activity.casebook;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.component.view.ActionSheet;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.CreateCasebookRequestSuccessEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.Casebook;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.task.background.casebook.CreateCasebookTask;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.DisplayUtil;
import com.torlelio.doctormobile.util.ExpressionUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_create_case_book)
public class CreateCaseBookActivity extends BaseFragmentActivity implements ActionSheet.ActionSheetListener, ISimpleDialogListener {
    protected static final int REQUEST_ADD_IMAGE_TAKE_PHOTO = 10004;
    protected static final int REQUEST_ADD_IMAGE_CHOOSE_PHOTO = 10005;
    protected static final int REQUEST_BACK_PRESSED_DIALOG = 10022;
    @ViewById
    protected EditText etContent;

    @StringRes(R.string.text_from_gallery)
    String TEXT_FROM_GALLERY;
    @StringRes(R.string.text_take_photo)
    String TEXT_TAKE_PHOTO;
    @StringRes(R.string.text_from_chat)
    String TEXT_FROM_CHAT;

    @ViewById
    protected ImageButton btnCheckbox;

    @ViewById
    protected ImageView imgAddImage;

    @ViewById
    protected ImageView imgAddAudio;

    @ViewById
    protected LinearLayout layoutGalleryTop;

    @ViewById
    protected LinearLayout layoutGalleryBottom;

    @ViewById
    protected LinearLayout layoutBottom;

    @ViewById
    protected LinearLayout layoutAdd;

    /**
     * Target customer, used only when creating a new casebook.
     */
    @Extra
    protected int customerId;

    @Extra
    protected String customerName;

    /**
     * Chat images offered as a third source; when non-empty, the action sheet gains a "from chat"
     * option.
     */
    @Extra
    protected ArrayList<PhotoModel> photoModels;

    /**
     * Optional chat message used to prefill either the text or one image.
     */
    @Extra
    protected TalkDetail message;

    /**
     * Non-null switches the screen to edit mode: a different title, prefilled content, and
     * modifyCasebook instead of createCaseBook on submit.
     */
    @Extra
    Casebook casebook;


    @Bean
    CreateCasebookTask createCasebookTask;

    @SystemService
    InputMethodManager imm;
    /**
     * Set just before the camera is launched and read back in cameraImage, so it must outlive the
     * round trip to the camera app.
     */
    Uri photoUri;
    int GAP_DP_SIZE = 5;
    int GAP_PIXEL_SIZE;
    /**
     * Cap on images; the camera option is refused at the cap and the picker is told how many
     * remain.
     */
    int MAX_UPLOAD_SIZE = 8;

    int PHOTO_WIDTH_SIZE;
    int PHOTO_HEIGHT_SIZE;

    /**
     * Key for the second, keyed view tag that stores an image's remote URL; keyed tags need a
     * resource id as the key.
     */
    int REMOTE_URL = R.id.image_remote_url;

    /**
     * Tracks the last keyboard state so the bottom bar is shown again only on the closed
     * transition.
     */
    private boolean isSoftKeyboardOpen = false;

    /**
     * Mirrors the checkbox icon and is sent with both create and modify requests.
     */
    private boolean isPrivate = false;


    @AfterViews
    protected void init() {
        enableBackButton();
        if (casebook == null) {
            initTitle(R.string.title_create_case_book);
        } else {
            initTitle(R.string.title_modify_casebook);
        }

        getRightButton().setText(R.string.text_save);

        int[] wh = AppUtils.getScreenWidthHeightPixels(this);
        int width = wh[0];

        GAP_PIXEL_SIZE = AppUtils.dip2px(this, GAP_DP_SIZE);
        // Four thumbnails share the width with five gaps. For example, a width of 1080 px and a 15
        // px gap give (1080 - 75) / 4 = 251 px wide and 1005 / 5 = 201 px high.
        PHOTO_WIDTH_SIZE = (width - (GAP_PIXEL_SIZE * 5)) / 4;
        PHOTO_HEIGHT_SIZE = (width - (GAP_PIXEL_SIZE * 5)) / 5;

        reLayoutGallery();

        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Infers the soft keyboard from how much the content view is shorter than the root view,
        // and hides the bottom toolbar while it is up.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    if (!isSoftKeyboardOpen) {
                    }

                    // Hidden on every layout pass while the keyboard is up; it is shown again only
                    // once, when the difference drops back.
                    isSoftKeyboardOpen = true;
                    layoutBottom.setVisibility(View.GONE);
                } else {
                    if (isSoftKeyboardOpen) {
                        isSoftKeyboardOpen = false;
                        layoutBottom.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        if (message != null) {
            updateView();
        }

        if (casebook != null) {
            // Existing images are given their local cache path plus their URL. If no local copy
            // can be measured, addImage shows the image from the URL instead.
            etContent.setText(casebook.getText());

            for (int i = 0; i < casebook.getImages().size(); i ++) {
                // Each image gets its own timestamp, the creation time in seconds plus its index,
                // which is scaled by 1000 to the milliseconds Date expects.
                long dateTime = casebook.getCreateTime() + i;
                String filePath = ChatImageManager.getMediaLocalPath(this, new Date(dateTime * 1000), casebook.getImages().get(i));

                addImage(filePath, casebook.getImages().get(i));
            }

            if (casebook.isPrivate()) {
                btnCheckbox.setImageResource(R.drawable.icon_checkbox_on);
                isPrivate = true;
            } else {
                btnCheckbox.setImageResource(R.drawable.icon_checkbox_off);
                isPrivate = false;
            }
        }

    }

    // Types 1 and 4 carry text; any other message type is treated as an image
    private void updateView() {
        if (message.getType() == 1 || message.getType() == 4) {
            etContent.setText(ExpressionUtils.parse(this, message.getContent()));
        } else {
            String filePath = ChatImageManager.getMediaLocalPath(this, message.getDateline(), message.getContent());

            addImage(filePath);
        }
    }

    @Click(R.id.content_layout)
    public void onContentLayoutClick() {
        // SHOW_FORCED opens the keyboard when the area around the text field is tapped, not only
        // the field itself.
        imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
    }


    @Click(R.id.btnNavRight)
    public void onSubmit() {
        // Only the text is required; an entry with images but no text is rejected.
        if (isValid()) {
            if (casebook == null) {
                createCasebookTask.createCaseBook(customerId, customerName, isPrivate, etContent.getText().toString(), getUpLoadImages());
            } else {
                // Editing sends the remote URL for images already uploaded and the cache path for
                // new ones. Creating sends only the untagged value of each view.
                createCasebookTask.modifyCasebook(casebook.getId(), isPrivate, etContent.getText().toString(), getModifyUpLoadImages());
            }
        }
    }

    @Click(R.id.imgAddImage)
    protected void onSelectImageClick() {
        // The button order fixes the indexes seen in onOtherButtonClick: 0 gallery, 1 camera, 2
        // chat, where the chat option exists only when photoModels has items.
        if (photoModels == null || photoModels.size() <= 0) {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.text_cancel)
                    .setOtherButtonTitles(TEXT_FROM_GALLERY, TEXT_TAKE_PHOTO)
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();
        } else {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.text_cancel)
                    .setOtherButtonTitles(TEXT_FROM_GALLERY, TEXT_TAKE_PHOTO, TEXT_FROM_CHAT)
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();
        }
    }

    @Click(R.id.checkbox_layout)
    protected void onCheckBoxClick() {
        if (isPrivate) {
            btnCheckbox.setImageResource(R.drawable.icon_checkbox_off);
            isPrivate = false;
        } else {
            btnCheckbox.setImageResource(R.drawable.icon_checkbox_on);
            isPrivate = true;
        }
    }

    private boolean isValid() {
        boolean isValid = false;
        // The text is trimmed, so whitespace alone fails here even though onBackPressed counts it
        // as unsaved content.
        if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
            Toast.makeText(this, R.string.tip_create_book_edit_content_invalid, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Gallery and chat are not gated by the count here; the picker receives the remaining
        // number instead, which may be zero.
        if (index == 2) {
            openChatImagePicker();
        } else if (index == 0) {
            openImagePicker();
        } else if (index == 1 && getUploadImageCount() < MAX_UPLOAD_SIZE) {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            // Inserts an empty MediaStore row first so the camera writes into its URI. cameraImage
            // deletes the row again if the shot is cancelled.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_ADD_IMAGE_TAKE_PHOTO);
        }
    }

    @Override
    public void onPositiveButtonClicked(int i) {
        // Fires only from the back-press dialog and discards the edits.
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int i) {
    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }

    public void openImagePicker() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);

        // Remaining capacity, e.g. 8 - 3 = 5 when three images are already shown.
        intent.putExtra("key_max", MAX_UPLOAD_SIZE - getUploadImageCount());
        startActivityForResult(intent, REQUEST_ADD_IMAGE_CHOOSE_PHOTO);
    }

    public void openChatImagePicker() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, PhotoSelectorActivity.class);

        // The chat variant uses the same picker and request code, so selectImages handles results
        // from both sources.
        bundle.putInt("key_max", MAX_UPLOAD_SIZE - getUploadImageCount());
        bundle.putSerializable("chat_photo_model_list", photoModels);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_IMAGE_CHOOSE_PHOTO);
    }

    private String getCompressedCertImagePath() {
        // Only builds a fresh name under the cache dir from the current millis; compressImage
        // creates the file.
        final String destFilePath = getCacheDir() + "/cert_" + System.currentTimeMillis() + ".jpg";

        return destFilePath;
    }

    private void reLayoutGallery() {
        // Both rows get the thumbnail height so they keep their size before any image is added.
        ViewGroup.LayoutParams galleryTopLayoutParams = layoutGalleryTop.getLayoutParams();
        galleryTopLayoutParams.height = PHOTO_HEIGHT_SIZE;
        layoutGalleryTop.setLayoutParams(galleryTopLayoutParams);

        ViewGroup.LayoutParams galleryBottomLayoutParams = layoutGalleryBottom.getLayoutParams();
        galleryBottomLayoutParams.height = PHOTO_HEIGHT_SIZE;
        layoutGalleryBottom.setLayoutParams(galleryBottomLayoutParams);
    }

    private int getUploadImageCount() {
        return getUpLoadImages().size();
    }

    /**
     * Reads the untagged value of each view, top row then bottom row. That value is the compressed
     * cache path, or the URL for an image shown from it. The order matches the on-screen order and
     * the preview positions.
     */
    private List<String> getUpLoadImages() {
        int countTop = layoutGalleryTop.getChildCount();
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < countTop; i++) {
            ImageView v = (ImageView) layoutGalleryTop.getChildAt(i);
            list.add((String) v.getTag());
        }

        int countBottom = layoutGalleryBottom.getChildCount();
        for (int i = 0; i < countBottom; i++) {
            ImageView v = (ImageView) layoutGalleryBottom.getChildAt(i);
            list.add((String) v.getTag());
        }

        return list;
    }

    private List<String> getModifyUpLoadImages() {
        int countTop = layoutGalleryTop.getChildCount();
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < countTop; i++) {
            ImageView v = (ImageView) layoutGalleryTop.getChildAt(i);
            // Prefers the remote URL so unchanged images are sent as already uploaded.
            String remoteUrl = (String) v.getTag(REMOTE_URL);
            if (!TextUtils.isEmpty(remoteUrl)) {
                list.add(remoteUrl);
            } else {
                list.add((String) v.getTag());
            }
        }

        int countBottom = layoutGalleryBottom.getChildCount();
        for (int i = 0; i < countBottom; i++) {
            ImageView v = (ImageView) layoutGalleryBottom.getChildAt(i);
            String remoteUrl = (String) v.getTag(REMOTE_URL);
            if (!TextUtils.isEmpty(remoteUrl)) {
                list.add(remoteUrl);
            } else {
                list.add((String) v.getTag());
            }
        }

        return list;
    }

    private void addImage(String filePath) {
        addImage(filePath, null);
    }

    private void addImage(String filePath, String remoteUrl) {
        // A zero in either dimension means the file could not be measured.
        final int[] wh = ImageUtils.getImageWidthHeight(filePath);

        // Images whose size cannot be read are skipped silently, so fewer images may appear than
        // were picked; a record's image with no local copy shows from its URL.
        if ((wh[0] == 0 || wh[1] == 0) && remoteUrl == null) {
            return;
        }

        String destFilePath = remoteUrl;
        if (wh[0] != 0 && wh[1] != 0) {
            // Passes 1024 as the bound to scaleWidthHeight and writes a resized copy. The original
            // file is never shown or uploaded directly.
            int[] newWH = AppUtils.scaleWidthHeight(wh[0], wh[1], 1024);
            destFilePath = getCompressedCertImagePath();
            ImageUtils.compressImage(filePath, destFilePath, newWH[0], newWH[1]);
        }

        ImageView imageView = new ImageView(this);
        // The untagged tag holds the compressed cache path (or the URL of an image shown from it).
        // Removal events and the preview position are matched against it.
        imageView.setTag(destFilePath);
        imageView.setTag(REMOTE_URL, remoteUrl);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PHOTO_WIDTH_SIZE, PHOTO_HEIGHT_SIZE);
        layoutParams.setMargins(GAP_PIXEL_SIZE, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The two are equal only when the local size was unreadable and a URL was given, so the
        // image loader fetches it. Otherwise the compressed file is shown.
        if (destFilePath.equals(remoteUrl)) {
            ImageLoaderManager.getInstance().displayChatImage(this, imageView, remoteUrl);
        } else {
            imageView.setImageURI(Uri.fromFile(new File(destFilePath)));
        }
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCertImageClick(v);
            }
        });

        // Placement follows the total count, not the top row's own count. With 4 on top and 1
        // below, removing a top image leaves 4, so the next image still goes to the bottom row.
        if (getUploadImageCount() < 4) { //上下平均分
            int index = layoutGalleryTop.getChildCount();
            layoutGalleryTop.addView(imageView, index);
        } else {
            int index = layoutGalleryBottom.getChildCount();
            layoutGalleryBottom.addView(imageView, index);
        }
    }

    protected void onCertImageClick(View view) {
        // The clicked view's untagged value is matched against the list to find its preview
        // position, which falls back to 0 if nothing matches.
        String tag = (String) view.getTag();
        ArrayList<PhotoModel> models = new ArrayList<PhotoModel>();
        int position = 0;

        List<String> images = getUpLoadImages();
        for (int i = 0; i < images.size(); i++) {
            PhotoModel m = new PhotoModel(images.get(i));
            models.add(m);
            if (tag.equals(images.get(i))) {
                position = i;
            }
        }

        openImageGallery(models, position, true);
    }

    private void openImageGallery(ArrayList<PhotoModel> models, int position, boolean deletable) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        bundle.putSerializable("photos", models);
        bundle.putInt("position", position);

        if (deletable) {
            // The flag lets the preview delete an image, which comes back here as a
            // RemoveImageEvent carrying that same value.
            bundle.putInt("deletable", 1);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnActivityResult(REQUEST_ADD_IMAGE_CHOOSE_PHOTO)
    protected void selectImages(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            // The picker returns the chosen photos under "photos"; each one goes through addImage
            // from its original path.
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            if (photos != null && !photos.isEmpty()) {

                for (PhotoModel m : photos) {
                    addImage(m.getOriginalPath());
                }

            } else {
                // Shown when the picker returns OK but with an empty or missing list.
                UIHelper.ToastMessage(this, R.string.tip_no_photo_selected);
            }
        }
    }

    @OnActivityResult(REQUEST_ADD_IMAGE_TAKE_PHOTO)
    protected void cameraImage(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && photoUri != null) {
            // The MediaStore URI is resolved to a file path because addImage reads and compresses
            // a file.
            String sourcePath = AppUtils.getPathFromMedia(this, photoUri);

            addImage(sourcePath);
        } else if (photoUri != null) {
            // Any result other than OK deletes the placeholder row inserted before the camera was
            // launched.
            getContentResolver().delete(photoUri, null, null);
        }
    }

    public void onEventMainThread(RemoveImageEvent event) {
        // Removes the first view whose untagged value equals the event path, searching the top row
        // first. It returns immediately because removal shifts the indexes.
        int countTop = layoutGalleryTop.getChildCount();

        for (int i = 0; i < countTop; i++) {
            ImageView v = (ImageView) layoutGalleryTop.getChildAt(i);
            String filePath = (String) v.getTag();
            if (filePath.equals(event.getFilePath())) {
                layoutGalleryTop.removeViewAt(i);
                return;
            }
        }

        int countBottom = layoutGalleryBottom.getChildCount();
        for (int i = 0; i < countBottom; i++) {
            ImageView v = (ImageView) layoutGalleryBottom.getChildAt(i);
            String filePath = (String) v.getTag();
            if (filePath.equals(event.getFilePath())) {
                layoutGalleryBottom.removeViewAt(i);
                return;
            }
        }
    }

    public void onEventMainThread(CreateCasebookRequestSuccessEvent event) {
        // The crouton finishes the activity after a delay. RESULT_OK tells the caller that a save
        // happened.
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_save_case_book_success));

        //收起软键盘
        DisplayUtil.hideSolftInput(this, etContent);
        setResult(RESULT_OK);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Registration must precede any task result or preview removal; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Prompts only when there is text, even whitespace, or at least one image. The confirm
        // button finishes the screen through onPositiveButtonClicked.
        if (!TextUtils.isEmpty(etContent.getText().toString()) || getUploadImageCount() > 0) {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setTitle(R.string.title_tip)
                    .setMessage(R.string.tip_edit_casebook_backpressed_check)
                    .setPositiveButtonText(R.string.text_confirm)
                    .setRequestCode(REQUEST_BACK_PRESSED_DIALOG)
                    .setNegativeButtonText(R.string.text_cancel)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records the screen session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

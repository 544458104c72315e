/*
 * Runs the screen for writing a follow-up for patients, either creating a new one or editing an
 * existing one (isModify). For a specific patient (isParticular) the patient is fixed; otherwise
 * patients come from a picker activity. The date pickers fill recheckTime and sendTime, both in
 * epoch seconds, and a chosen template or the edited record fills the text, image and audio.
 * Picked images and recorded voice are uploaded through followUpUploadMediaTask, and the resulting
 * URLs arrive later as EventBus events that overwrite imageUrl and audioUrl. Saving validates the
 * form, then hands everything to followUpSaveModifyTask, and the success events set the activity
 * result. EventBus registration in onCreate and unregistration in onDestroy bracket all event
 * delivery.
 */
package com.torlelio.doctormobile.activity.followup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.component.view.ActionSheet;
import com.torlelio.doctormobile.custom.view.contactbubble.ContactsCompletionView;
import com.torlelio.doctormobile.custom.view.contactbubble.FilteredArrayAdapter;
import com.torlelio.doctormobile.custom.view.contactbubble.TokenCompleteTextView;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.dialog.DatePickDialog;
import com.torlelio.doctormobile.event.ModifyFollowUpSuccessEvent;
import com.torlelio.doctormobile.event.RecordVoiceEvent;
import com.torlelio.doctormobile.event.SaveSuccessEvent;
import com.torlelio.doctormobile.event.UpdateVoiceDurationEvent;
import com.torlelio.doctormobile.event.UploadFollowUpMediaEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.FollowUpDetail;
import com.torlelio.doctormobile.model.FollowUpTemplate;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.operator.SoundLoader;
import com.torlelio.doctormobile.operator.SoundPlayer;
import com.torlelio.doctormobile.task.background.followup.FollowUpRecordVoiceTask;
import com.torlelio.doctormobile.task.background.followup.FollowUpSaveModifyTask;
import com.torlelio.doctormobile.task.background.followup.FollowUpUploadMediaTask;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.DateDisplay;
import com.torlelio.doctormobile.util.ImageUtils;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.plugin.photoselector.model.PhotoModel;
import com.torlelio.plugin.photoselector.ui.PhotoPreviewActivity;
import com.torlelio.plugin.photoselector.ui.PhotoSelectorActivity;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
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

/**
 * 创建随访
 */
@EActivity(R.layout.activity_create_followup)
public class CreateFollowUpActivity extends BaseFragmentActivity
        implements ActionSheet.ActionSheetListener, ISimpleDialogListener {
    /**
     * Gap between gallery tiles, in dp; init converts it to GAP_PIXEL_SIZE before any tile is
     * sized.
     */
    int GAP_DP_SIZE = 5; // dp
    int GAP_PIXEL_SIZE; // pixel
    /**
     * Cap on gallery images. openImagePicker passes the remaining slots (this minus the current
     * tile count), and the camera option runs only while the count is below it, so with 1 a single
     * image is allowed.
     */
    int MAX_UPLOAD_SIZE = 1;
    /**
     * Tile size in pixels, derived from the screen width in init; stays 0 until init runs.
     */
    int PHOTO_WIDTH_SIZE;
    int PHOTO_HEIGHT_SIZE;
    @StringRes(R.string.text_from_gallery)
    String TEXT_FROM_GALLERY;
    @StringRes(R.string.text_take_photo)
    String TEXT_TAKE_PHOTO;
    /**
     * Patient shown as a locked token in both modify mode and particular-patient mode.
     */
    @Extra
    protected CustomerContact modifyContact;
    /**
     * Record being edited; updateAllView reads it, and the modify-success handler writes the
     * current form values back into it.
     */
    @Extra
    protected FollowUpDetail modifyFollowUp;
    @Extra
    protected boolean isModify;
    @Extra
    protected boolean isParticular;
    @Bean
    protected FollowUpRecordVoiceTask followUpRecordVoiceTask;
    @Bean
    protected FollowUpUploadMediaTask followUpUploadMediaTask;
    @Bean
    protected FollowUpSaveModifyTask followUpSaveModifyTask;
    @SystemService
    InputMethodManager imm;
    @ViewById
    protected RelativeLayout layoutPopupAudio;
    @ViewById
    protected RelativeLayout layoutCustomer;
    @ViewById
    protected LinearLayout layoutBottom;
    @ViewById
    protected LinearLayout layoutAdd;
    @ViewById
    protected LinearLayout layoutAddContent;
    @ViewById
    protected LinearLayout layoutPopupBkg;
    @ViewById
    protected LinearLayout layoutGallery;
    @ViewById
    protected LinearLayout layoutAudio;
    @ViewById
    protected TextView tvMeetTime;
    @ViewById
    protected TextView tvSendMsgTime;
    @ViewById
    protected TextView tvModule;
    @ViewById
    protected ImageView imgCustomerIndicator;
    @ViewById
    protected ImageView imgAddImage;
    @ViewById
    protected ImageView imgAddAudio;
    @ViewById
    protected EditText etContent;
    @ViewById
    protected ContactsCompletionView tvCustomer;
    @ViewById
    protected ScrollView scrollView;
    @ViewById
    ImageView imgAudio;
    @ViewById
    TextView tvDuration;
    /**
     * MediaStore row created just before the camera starts; the 10004 result either reads the
     * photo from it or deletes it.
     */
    Uri photoUri;
    /**
     * Backing list of the completion adapter and the selected patients passed to save and to
     * SelectPatientActivity; empty in modify mode.
     */
    private List<CustomerContact> contacts;
    private ArrayAdapter<CustomerContact> adapter;
    /**
     * Set only after the voice has loaded; clicks on the play icon do nothing until then.
     */
    private boolean isLoaded = false;
    private boolean isPlaying = false;
    private boolean isSoftKeyboardOpen = false;
    /**
     * Time of the last accepted date check; isDateValid rejects any call within 1000 ms of it.
     */
    private long lastDateCheckTime;
    private FollowUpTemplate template;
    /**
     * Both times are epoch seconds; 0 means the user has not chosen a date yet.
     */
    private long recheckTime = 0; //复查时间
    private long sendTime = 0;//随访消息下发时间
    private boolean isModuleChanged = false;

    @AfterViews
    protected void init() {
        enableBackButton();
        if (isModify) {
            initTitle(R.string.title_modify_follow_up);
        } else {
            initTitle(R.string.title_create_follow_up);
        }
        contacts = new ArrayList<>();
        // keepObject returns false for every contact and mask, so typed text matches none of the
        // list entries.
        adapter = new FilteredArrayAdapter<CustomerContact>(CreateFollowUpActivity.this,
                R.layout.cell_contacts_completion_view, contacts) {
            @Override
            protected boolean keepObject(CustomerContact obj, String mask) {
                return false;
            }
        };
        //tvCustomer Completion View
        tvCustomer.setAdapter(adapter);
        tvCustomer.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        // Keeps contacts in step with token deletion by position; any exception from remove, such
        // as an out-of-range index, is ignored and the list stays as it was.
        tvCustomer.setOnItemDeleteListener(new TokenCompleteTextView.OnItemDeleteListener() {
            @Override
            public void delete(int position) {
                try {
                    contacts.remove(position);
                } catch (Exception e) {
                }
            }
        });

        int[] wh = AppUtils.getScreenWidthHeightPixels(this);
        int width = wh[0];

        GAP_PIXEL_SIZE = AppUtils.dip2px(this, GAP_DP_SIZE);
        // Three tiles with five gaps fit the screen width, and the height is a quarter of the same
        // span. Example: a 1080 px screen with 5 dp at density 3 gives 15 px gaps, (1080 − 75) / 3
        // = 335 px wide and 1005 / 4 = 251 px high.
        PHOTO_WIDTH_SIZE = (width - (GAP_PIXEL_SIZE * 5)) / 3;
        PHOTO_HEIGHT_SIZE = (width - (GAP_PIXEL_SIZE * 5)) / 4;

        // Must run after PHOTO_HEIGHT_SIZE is set, because it copies that height onto the gallery
        // row.
        reLayoutGallery();

        //声明一个layout
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        //注册一个监听器
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                //大于100像素，就判断为输入框被打开了
                if (heightDiff > 100) {
                    //软键盘打开的时候的处理方式
                    if (!isSoftKeyboardOpen) {
                    }
                    isSoftKeyboardOpen = true;
                    layoutBottom.setVisibility(View.GONE);
                } else if (isSoftKeyboardOpen) {
                    //软键盘收起的时候的处理方式
                    isSoftKeyboardOpen = false;
                    layoutBottom.setVisibility(View.VISIBLE);
                }
            }
        });

        // Any touch on the scroll area dismisses an open keyboard. Returning false lets the
        // ScrollView still handle the touch, so scrolling keeps working.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSoftKeyboardOpen) {
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                }
                return false;
            }
        });


        //修改随访时固定显示病人
        if (isModify) {
            tvCustomer.clear();
            tvCustomer.setText("");
            tvCustomer.setHideCloseView(true);
            tvCustomer.addObject(modifyContact); //显示病人
            imgCustomerIndicator.setVisibility(View.GONE);
            layoutCustomer.setEnabled(false);
            tvCustomer.setFocusable(false);
            tvCustomer.setClickable(false);
            updateAllView();
        } else if (isParticular) {  //为指定病人创建随访
            // Particular mode locks the patient the same way but also puts it in contacts, so the
            // new-follow-up save sends it; fields stay blank until a template is chosen.
            tvCustomer.clear();
            tvCustomer.setText("");
            tvCustomer.setHideCloseView(true);
            tvCustomer.addObject(modifyContact);
            imgCustomerIndicator.setVisibility(View.GONE);
            layoutCustomer.setEnabled(false);
            tvCustomer.setFocusable(false);
            tvCustomer.setClickable(false);
            contacts.add(modifyContact);
        }
    }

    //设置九宫格布局参数
    private void reLayoutGallery() {
        ViewGroup.LayoutParams galleryLayoutParams = layoutGallery.getLayoutParams();
        galleryLayoutParams.height = PHOTO_HEIGHT_SIZE;
        layoutGallery.setLayoutParams(galleryLayoutParams);
    }

    //随访预览
    @Click(R.id.layoutNaviRight)
    protected void onNaviRightClick() {
        // destFilePath is the last locally compressed image from addImage, or null if none was
        // added this session.
        if (isAllContentValid()) {
            //传递content, recheckTime, imageUrl, audioUrl
            FollowUpPreviewActivity_.intent(this)
                    .isModify(isModify)
                    .desFileImageUrl(destFilePath)
                    .imageUrl(imageUrl)
                    .audioUrl(audioUrl)
                    .content(etContent.getText().toString())
                    .recheckTime(recheckTime)
                    .start();
        }
    }

    //隐藏软键盘
    @Click(R.id.layoutAdd)
    protected void onLayoutAddViewHideSoftKeyboard() {
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    //重新选择病人
    @Click(R.id.imgCustomerEdit)
    protected void onClickCustomerEdit() {
        imm.hideSoftInputFromWindow(tvCustomer.getWindowToken(), 0);
        gotoSelectPatient();
    }

    //跳到选取病人列表
    @Click(R.id.layoutCustomer)
    protected void gotoSelectPatient() {
        // Passes the current selection so the picker can start from it; the reply arrives in
        // setCustomerContacts (request 10018).
        SelectPatientActivity_.intent(this).extra("extras_contacts", (Serializable) contacts).startForResult(10018);
    }

    //跳到选取模板
    @Click(R.id.layoutModule)
    protected void gotoSelectModule() {
        // The chosen template comes back in selectFollowUpTemplate (request 10019).
        FollowUpTemplateListActivity_.intent(this).startForResult(10019);
    }

    @Click(R.id.layoutMeetTime)
    protected void selectMeetTime() {
        //复查时间选择
        DatePickDialog dialog = new DatePickDialog(this, getString(R.string.label_create_follow_up_meet_time), tvMeetTime.getText().toString().trim(), meetDateSetListener);
        // The only extra button is Cancel, which just closes the dialog without touching
        // recheckTime.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Click(R.id.layoutSendMsgTime)
    protected void setSendMsgTime() {
        // Same dialog for the message send date; sendMsgDateSetListener applies the choice.
        DatePickDialog dialog = new DatePickDialog(this, getString(R.string.label_create_follow_up_send_msg_time), tvSendMsgTime.getText().toString().trim(), sendMsgDateSetListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Click(R.id.imgAddContent)
    protected void onAddContentClick() {
        etContent.requestFocus();
        imm.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
    }

    //上传图片
    @Click(R.id.layoutAddImage)
    protected void onSelectImageClick() {
        // Item 0 (gallery) and item 1 (camera) are handled in onOtherButtonClick.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.text_cancel)
                .setOtherButtonTitles(TEXT_FROM_GALLERY, TEXT_TAKE_PHOTO)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Click(R.id.btnSave)
    protected void onSave() {
        // A new follow-up sends the patient list and template; an edit sends modifyFollowUp
        // instead. The SaveSuccessEvent and ModifyFollowUpSuccessEvent handlers below react to the
        // outcome.
        if (isAllContentValid()) {
            if (!isModify) {
                followUpSaveModifyTask.saveFollowUp(contacts, recheckTime, sendTime, etContent.getText().toString(), imageUrl, audioUrl, template);
            } else {
                followUpSaveModifyTask.modifyFollowUp(recheckTime, sendTime, etContent.getText().toString(), imageUrl, audioUrl, modifyFollowUp);
            }
        }
    }

    //选择复查时间监听事件
    private DatePickerDialog.OnDateSetListener meetDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (isDateValid(year, monthOfYear, dayOfMonth, true)) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(String.format("%d.", year));
                if (monthOfYear < 9) {
                    buffer.append(String.format("0%d.", monthOfYear + 1));
                } else {
                    buffer.append(String.format("%d.", monthOfYear + 1));
                }
                if (dayOfMonth < 10) {
                    buffer.append(String.format("0%d", dayOfMonth));
                } else {
                    buffer.append(String.valueOf(dayOfMonth));
                }

                tvMeetTime.setText(buffer.toString());

                // Appends the current clock time, so the stored instant is the chosen day at the
                // present time of day. If parsing fails it falls back to now.
                buffer.append(" " + DateDisplay.formatDate2String(new Date(), "HH:mm:ss"));
                String selectedTime = buffer.toString();
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                Date d;
                try {
                    d = format.parse(selectedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    d = new Date();
                }
                // Dividing by 1000 gives seconds. The send time is reset to exactly one day (86400
                // s) before the recheck, and its label is updated, replacing any send date chosen
                // earlier.
                recheckTime = d.getTime() / 1000;
                sendTime = recheckTime - 24 * 3600;
                tvSendMsgTime.setText(DateDisplay.formatDate2String(new Date(sendTime * 1000), "yyyy.MM.dd"));
            }
        }
    };

    //选择随访消息下发时间
    private DatePickerDialog.OnDateSetListener sendMsgDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (isDateValid(year, monthOfYear, dayOfMonth, false)) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(String.format("%d.", year));
                if (monthOfYear < 9) {
                    buffer.append(String.format("0%d.", monthOfYear + 1));
                } else {
                    buffer.append(String.format("%d.", monthOfYear + 1));
                }
                if (dayOfMonth < 10) {
                    buffer.append(String.format("0%d", dayOfMonth));
                } else {
                    buffer.append(String.valueOf(dayOfMonth));
                }

                tvSendMsgTime.setText(buffer.toString());

                buffer.append(" " + DateDisplay.formatDate2String(new Date(), "HH:mm:ss"));
                String selectedTime = buffer.toString();
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                Date d;
                try {
                    d = format.parse(selectedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    d = new Date();
                }
                sendTime = d.getTime() / 1000;
            }
        }
    };

    /**
     * Shows a toast and returns false on a bad date. lastDateCheckTime is updated before the
     * checks run, so a rejected pick also starts the 1000 ms window, and a second callback inside
     * that window returns false with no toast.
     */
    private boolean isDateValid(int year, int monthOfYear, int dayOfMonth, boolean isMeetDate) {
        boolean isValid;

        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastDateCheckTime > 1000) {
            lastDateCheckTime = currentTimeMillis;
            String setTime = String.format("%d.%d.%d", year, (monthOfYear + 1), dayOfMonth);
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            Date d;
            try {
                // The selected day is parsed at local midnight, while currentTimeMillis includes
                // the time of day; every comparison below works on these two values.
                d = format.parse(setTime);

            } catch (ParseException e) {
                e.printStackTrace();
                d = new Date();
            }
            long setTimeMillis = d.getTime();

            // Today's midnight is always earlier than now, so the recheck date must be tomorrow or
            // later.
            if (isMeetDate) { //选取复查日期
                //复查日期要大于当日
                if (setTimeMillis > currentTimeMillis) {
                    isValid = true;
                } else {
                    Toast.makeText(this, R.string.tip_select_date_invalid, Toast.LENGTH_SHORT).show();
                    isValid = false;
                }
            } else {     //选取消息下发日期
                // This local string shadows the recheckTime field. A recheck date counts as set
                // only if the label is non-empty and not the placeholder text.
                String recheckTime = tvMeetTime.getText().toString();
                if (!TextUtils.isEmpty(recheckTime) && !recheckTime.equals(getString(R.string.text_create_follow_up_meet_time))) { //消息发送日期在复查和当前之间
                    Date recheckDate;
                    try {
                        recheckDate = format.parse(recheckTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        recheckDate = new Date();
                    }

                    long recheckDateMills = recheckDate.getTime();

                    // Any midnight within 24 h of now is accepted first, which covers today (and
                    // tomorrow when now is late in the day). Otherwise the day must lie after now
                    // and before the recheck day's midnight, so picking the recheck day itself
                    // gives the before-recheck tip, and an earlier past day gives the general
                    // invalid tip.
                    if (Math.abs(setTimeMillis - currentTimeMillis) < 24 * 3600 * 1000) { //发送日期与当前日期差值1天
                        isValid = true;
                    } else if (setTimeMillis > currentTimeMillis && setTimeMillis < recheckDateMills) {
                        isValid = true;
                    } else if (setTimeMillis < currentTimeMillis) {
                        isValid = false;
                        Toast.makeText(this, R.string.tip_select_date_invalid, Toast.LENGTH_SHORT).show();
                    } else {
                        isValid = false;
                        Toast.makeText(this, R.string.tip_select_date_invalid_before_recheck, Toast.LENGTH_SHORT).show();
                    }

                } else {  //消息发送日期在当前之后
                    // With no recheck date, any future day or today is accepted.
                    if (setTimeMillis > currentTimeMillis || Math.abs(setTimeMillis - currentTimeMillis) < 24 * 3600 * 1000) {
                        isValid = true;
                    } else {
                        isValid = false;
                        Toast.makeText(this, R.string.tip_select_date_invalid, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Checks run in order (patient, send time, content) and only the first failure shows a toast.
     * The patient check applies only to new follow-ups for no fixed patient.
     */
    private boolean isAllContentValid() {
        boolean isValid = false;
        //客户必填
        if (!isModify && !isParticular && contacts.size() == 0) {
            Toast.makeText(this, R.string.tip_follow_up_customer_invalid, Toast.LENGTH_SHORT).show();
        } else {
            String sendMsgTime = tvSendMsgTime.getText().toString();
            if (TextUtils.isEmpty(sendMsgTime)) {
                Toast.makeText(this, R.string.tip_follow_up_time_invalid, Toast.LENGTH_SHORT).show();
            } else {
                String editContent = etContent.getText().toString();
                if (TextUtils.isEmpty(editContent)) {
                    Toast.makeText(CreateFollowUpActivity.this, R.string.tip_follow_up_edit_content_invalid, Toast.LENGTH_SHORT).show();
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    //图片选择器
    public void openImagePicker() {
        // key_max tells the selector how many more images may be picked; the result returns under
        // request 10005.
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putExtra("key_max", MAX_UPLOAD_SIZE - getUploadImageCount());
        startActivityForResult(intent, 10005);
    }

    /**
     * Assumes every gallery child is an ImageView whose tag is a String path or URL, as addImage
     * and updateImageView create them.
     */
    private List<String> getUpLoadImages() {
        int count = layoutGallery.getChildCount();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView v = (ImageView) layoutGallery.getChildAt(i);
            list.add((String) v.getTag());
        }
        return list;
    }

    private int getUploadImageCount() {
        return getUpLoadImages().size();
    }

    /**
     * Path of the most recently compressed image; each addImage overwrites it.
     */
    private String destFilePath;

    private void addImage(String filePath) {

        // Upload starts first, with type 2, which the UploadFollowUpMediaEvent handler maps to
        // imageUrl. It still runs when the size check below stops the tile from being added.
        String content = ChatImageManager.saveSendImage(this, filePath);
        followUpUploadMediaTask.uploadMedia(2, content);

        int[] wh = ImageUtils.getImageWidthHeight(filePath);
        if (wh[0] == 0 || wh[1] == 0) {
            return;
        }

        // Dimensions are scaled with a 1024 bound before compressing into the app cache, and the
        // tile then shows the compressed copy.
        int[] newWH = AppUtils.scaleWidthHeight(wh[0], wh[1], 1024);
        destFilePath = getCompressedCertImagePath();
        ImageUtils.compressImage(filePath, destFilePath, newWH[0], newWH[1]);
        int index = layoutGallery.getChildCount();
        ImageView imageView = new ImageView(this);
        imageView.setTag(destFilePath);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PHOTO_WIDTH_SIZE, PHOTO_HEIGHT_SIZE);
        layoutParams.setMargins(GAP_PIXEL_SIZE, 0, 0, 0);

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setImageURI(Uri.fromFile(new File(destFilePath)));
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCertImageClick(v);
            }
        });
        // Appending at the current child count keeps tiles in the order they were added.
        layoutGallery.addView(imageView, index);
    }

    private String getCompressedCertImagePath() {
        // A millisecond timestamp makes each compressed file name distinct within the cache
        // directory.
        String destFilePath = getCacheDir() + "/cert_" + System.currentTimeMillis() + ".jpg";
        return destFilePath;
    }

    /**
     * Builds the preview list from every tagged tile, in gallery order. position is the index of
     * the tile whose tag matches the clicked one, and stays 0 if none matches.
     */
    protected void onCertImageClick(View view) {
        String tag = (String) view.getTag();
        ArrayList<PhotoModel> models;
        models = new ArrayList<>();
        int count = layoutGallery.getChildCount();
        int position = 0;
        for (int i = 0; i < count; i++) {
            ImageView v = (ImageView) layoutGallery.getChildAt(i);
            if (v.getTag() != null) {
                // The tile showing imageMessage's URL maps to that message's local path; other
                // tiles use their own tag. position still comes from matching tags.
                if (imageMessage == null || !imageMessage.getContent().equals(v.getTag())) {
                    PhotoModel m = new PhotoModel((String) v.getTag());
                    models.add(m);
                } else {
                    models.add(new PhotoModel(ChatImageManager.getMediaLocalPath(this,
                            imageMessage.getDateline(), imageMessage.getContent())));
                }
                if (tag.equals(v.getTag())) {
                    position = i;
                }
            }
        }
        openImageGallery(models, position, true);
    }

    /**
     * The bundle keys are "photos", "position" and "deletable"; deletable is set to 1 only when
     * asked, and is left out otherwise.
     */
    private void openImageGallery(ArrayList<PhotoModel> models, int position, boolean deletable) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        bundle.putSerializable("photos", models);
        bundle.putInt("position", position);
        if (deletable) {
            bundle.putInt("deletable", 1);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Replaces the selection with the picker's list. At most five tokens are shown: after adding
     * index 4 a count suffix is appended and the loop stops. For example, 7 patients give five
     * tokens and "...等7人"; exactly 5 also gets "...等5人".
     */
    @OnActivityResult(10018)
    protected void setCustomerContacts(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            contacts.clear();
            contacts.addAll((ArrayList<CustomerContact>) data.getSerializableExtra("extras_contacts"));
            tvCustomer.clear();
            tvCustomer.setText("");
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
        if (resultCode == RESULT_OK) {
            // An OK result with no photos only shows a toast; each picked photo goes through
            // addImage in order.
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            if (photos == null || photos.isEmpty()) {
                UIHelper.ToastMessage(this, R.string.tip_no_photo_selected);
                return;
            }
            for (PhotoModel m : photos) {
                addImage(m.getOriginalPath());
            }
        }
    }

    @OnActivityResult(10004)
    protected void cameraImage(int resultCode, Intent data) {
        // On success the file path is resolved from photoUri. On cancel or failure the empty
        // MediaStore row inserted before capture is deleted.
        if (resultCode == RESULT_OK) {
            if (photoUri != null) {
                String sourcePath = AppUtils.getPathFromMedia(this, photoUri);
                addImage(sourcePath);
            }
        } else if (photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
        }
    }

    @OnActivityResult(10019)
    protected void selectFollowUpTemplate(int resultCode, Intent data) {
        // Stores the template and refreshes the form. In new-follow-up mode this overwrites the
        // content, imageUrl and audioUrl with the template's values.
        if (resultCode == RESULT_OK) {
            template = (FollowUpTemplate) data.getSerializableExtra("template");
            updateAllView();
        }
    }

    /**
     * Stored times are seconds, so they are multiplied by 1000 for Date, and a 0 leaves that label
     * and field untouched. The non-modify branch needs template to be set, which holds when it is
     * called from selectFollowUpTemplate.
     */
    private void updateAllView() {
        if (isModify) {  //初始化
            if (modifyFollowUp.getRecheckTime() != 0) {
                tvMeetTime.setText(DateDisplay.formatDate2String(new Date(modifyFollowUp.getRecheckTime() * 1000), "yyyy.MM.dd"));
                recheckTime = modifyFollowUp.getRecheckTime();
            }
            if (modifyFollowUp.getPlanTime() != 0) {
                tvSendMsgTime.setText(DateDisplay.formatDate2String(new Date(modifyFollowUp.getPlanTime() * 1000), "yyyy.MM.dd"));
                sendTime = modifyFollowUp.getPlanTime();
            }
            etContent.setText(modifyFollowUp.getText());
            imageUrl = modifyFollowUp.getImageUrl();
            audioUrl = modifyFollowUp.getAudioUrl();
        } else {
            etContent.setText(template.getText());
            imageUrl = template.getImageUrl();
            audioUrl = template.getAudioUrl();
        }
        updateImageView();
        updateAudioView();
    }

    /**
     * Message wrapper around imageUrl used to fetch the image; onCertImageClick also uses it to
     * map that URL to its local cached file.
     */
    TalkDetail imageMessage;
    private String imageUrl;
    private String audioUrl;
    private ImageLoaderManager imageLoaderManager;
    private ChatImageManager chatImageManager;

    //显示图片
    private void updateImageView() {
        layoutGallery.removeAllViews();
        if (!TextUtils.isEmpty(imageUrl)) {
            imageMessage = new TalkDetail();
            imageMessage.setId(0L);
            imageMessage.setDateline(new Date());
            imageMessage.setContent(imageUrl);
            imageMessage.setCached(1);
            imageMessage.setType(2);

            //设置图片显示
            imageLoaderManager = new ImageLoaderManager();
            chatImageManager = new ChatImageManager(this);

            int index = layoutGallery.getChildCount();
            final ImageView imageView = new ImageView(this);
            imageView.setTag(imageUrl);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PHOTO_WIDTH_SIZE, PHOTO_HEIGHT_SIZE);
            layoutParams.setMargins(GAP_PIXEL_SIZE, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            chatImageManager.loadImageResource(imageMessage, new ChatImageManager.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(boolean isSucc, long id, String filePath) {
                    if (isSucc) {
                        imageLoaderManager.displayChatImage(CreateFollowUpActivity.this, imageView, "file:///" + filePath);
                    }
                }
            });

            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertImageClick(v);
                }
            });
            layoutGallery.addView(imageView, index);
        }
    }

    /**
     * Current voice item, built from audioUrl or a fresh recording; play and duration display read
     * it.
     */
    TalkDetail voiceMessage;

    /**
     * Hides the audio row unless audioUrl is set, then builds a type 3 message with duration 0.
     * Playback stays disabled until SoundLoader reports success through onSoundLoadSuccess; on
     * failure onSoundLoadFail is called instead.
     */
    private void updateAudioView() {
        layoutAudio.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(audioUrl)) {
            voiceMessage = new TalkDetail();
            voiceMessage.setId(1L);
            voiceMessage.setDateline(new Date());
            voiceMessage.setContent(audioUrl);
            voiceMessage.setCached(1);
            voiceMessage.setDuration(0);
            voiceMessage.setOwn(1);
            voiceMessage.setType(3);
            layoutAudio.setVisibility(View.VISIBLE);

            imgAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoaded) {
                        if (isPlaying) {
                            stopPlay();
                            SoundPlayer.getInstance().stopPlayer();
                        } else {
                            startPlay();
                            SoundPlayer.getInstance().startPlay(CreateFollowUpActivity.this, voiceMessage);
                        }
                    }
                }
            });
            SoundLoader soundLoader = new SoundLoader(this);
            soundLoader.loadSound(voiceMessage, new SoundLoader.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(boolean isSucc, long id, int durarion) {
                    if (isSucc) {
                        onSoundLoadSuccess(id, durarion);
                    } else {
                        onSoundLoadFail(id);
                    }
                }
            });
            updateView();
        }
    }

    /**
     * EventBus calls this on the main thread. Type 3 fills audioUrl and type 2 fills imageUrl,
     * matching the type codes passed to uploadMedia; any other type is ignored.
     */
    public void onEventMainThread(UploadFollowUpMediaEvent event) {
        if (event.getType() == 3) {
            audioUrl = event.getMediaUrl();
        } else if (event.getType() == 2) {
            imageUrl = event.getMediaUrl();
        }
    }

    /**
     * Reports RESULT_OK with no data once the new follow-up is saved.
     */
    public void onEventMainThread(SaveSuccessEvent event) {
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_save_follow_up_success));
        setResult(RESULT_OK);
    }

    /**
     * Copies the current form state into modifyFollowUp and returns it under "modify_item", so the
     * caller gets the edited record.
     */
    public void onEventMainThread(ModifyFollowUpSuccessEvent event) {
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_modify_follow_up_success));
        Intent intent = new Intent();
        modifyFollowUp.setPlanTime(sendTime);
        modifyFollowUp.setRecheckTime(recheckTime);
        modifyFollowUp.setText(etContent.getText().toString());
        modifyFollowUp.setImageUrl(imageUrl);
        modifyFollowUp.setAudioUrl(audioUrl);
        intent.putExtra("modify_item", modifyFollowUp);
        setResult(RESULT_OK, intent);
    }

    /**
     * Starts the voice upload (type 3) and shows the recording right away from its local content.
     * audioUrl is set later by the upload event, so the saved value depends on that event arriving
     * first.
     */
    public void onEventMainThread(RecordVoiceEvent event) {
        followUpUploadMediaTask.uploadMedia(3, event.getContent());
        voiceMessage = new TalkDetail();
        voiceMessage.setId(1L);
        voiceMessage.setDateline(new Date());
        voiceMessage.setContent(event.getContent());
        voiceMessage.setCached(1);
        voiceMessage.setDuration(0);
        voiceMessage.setOwn(1);
        voiceMessage.setType(3);
        layoutAudio.setVisibility(View.VISIBLE);

        imgAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoaded) {
                    if (isPlaying) {
                        stopPlay();
                        SoundPlayer.getInstance().stopPlayer();
                    } else {
                        startPlay();
                        SoundPlayer.getInstance().startPlay(CreateFollowUpActivity.this, voiceMessage);
                    }
                }
            }
        });
        SoundLoader soundLoader = new SoundLoader(this);
        soundLoader.loadSound(voiceMessage, new SoundLoader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(boolean isSucc, long id, int durarion) {
                if (isSucc) {
                    onSoundLoadSuccess(id, durarion);
                } else {
                    onSoundLoadFail(id);
                }
            }
        });
        updateView();
    }

    /**
     * Shows the duration in seconds with a " mark, or blank while still 0. Status 3, or status 2
     * older than five minutes (300,000 ms), switches to the error view and hides the duration.
     * isPlaying is then synced with what SoundPlayer reports for this message.
     */
    private void updateView() {
        //显示声音的秒数时长
        int duration = voiceMessage.getDuration();
        if (duration == 0) {
            tvDuration.setText("");
        } else {
            tvDuration.setText(String.valueOf(duration) + "\"");
        }
        onActionSuccessView();
        tvDuration.setVisibility(View.VISIBLE);

        long currentTimestamp = System.currentTimeMillis();

        if (voiceMessage.getStatus() == 3 ||
                (voiceMessage.getStatus() == 2 &&
                        currentTimestamp - voiceMessage.getDateline().getTime() > 5 * 60 * 1000)) {
            onActionErrorView();
            tvDuration.setVisibility(View.GONE);
        }

        if (SoundPlayer.getInstance().isAudioPlaying(this, voiceMessage)) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        if (isPlaying) {
        }
    }

    private void reSendMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_re_send_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * UpdateVoiceDurationEvent is posted only while the stored duration is still 0, that is on the
     * first successful load. After that the loaded id and duration are kept and playback is
     * enabled.
     */
    private void onSoundLoadSuccess(final long id, final int durarion) {
        if (voiceMessage.getDuration() == 0) {
            EventBus.getDefault().post(new UpdateVoiceDurationEvent(id, durarion));
        }
        voiceMessage.setId(id);
        voiceMessage.setDuration(durarion);
        isLoaded = true;
        updateView();
    }

    private void onSoundLoadFail(final long id) {
        onActionErrorView();
    }

    /**
     * startPlay and stopPlay only swap the icon and the flag; the actual audio is started or
     * stopped through SoundPlayer in the click handlers.
     */
    public void startPlay() {
        imgAudio.setImageResource(R.drawable.icon_audio_cell_playing);
        isPlaying = true;
    }

    public void stopPlay() {
        imgAudio.setImageResource(R.drawable.icon_audio_cell_default);
        isPlaying = false;
    }

    /**
     * The progress and error-tip hooks it calls are empty in this class.
     */
    public void onActionErrorView() {
        stopProgressBar();
        showErrorTip();
    }

    public void onActionSuccessView() {
        stopProgressBar();
        hideErrorTip();
    }

    protected void stopProgressBar() {
    }

    protected void showErrorTip() {
    }

    protected void hideErrorTip() {
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Index 0 opens the gallery picker. Index 1 opens the camera only while fewer than
     * MAX_UPLOAD_SIZE images are shown: it inserts a MediaStore row titled with a timestamp and
     * passes its URI as EXTRA_OUTPUT, so cameraImage (request 10004) can read or delete it.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            openImagePicker();
        }
        if (index == 1 && getUploadImageCount() < MAX_UPLOAD_SIZE) {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 10004);
        }
    }

    /**
     * The only SimpleDialogFragment here is the unsaved-changes prompt from onBackPressed, so
     * confirming leaves the screen; the negative and neutral buttons keep it open.
     */
    @Override
    public void onPositiveButtonClicked(int which) {
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int which) {

    }

    @Override
    public void onNeutralButtonClicked(int which) {

    }

    /**
     * Registration must happen before any task posts events; otherwise upload URLs and save
     * results would not reach the onEventMainThread handlers.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops events reaching a destroyed activity, and releasing the shared
        // SoundPlayer stops any playback started here.
        super.onDestroy();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
        SoundPlayer.getInstance().release();
    }

    //返回
    @Override
    public void onBackPressed() {
        // An open audio popup is closed first. Otherwise the screen closes right away only when
        // content, image and audio are all empty, and any entered data triggers the confirmation
        // dialog.
        if (layoutPopupAudio.getVisibility() == View.VISIBLE) {
            layoutPopupBkg.setVisibility(View.GONE);
            layoutPopupAudio.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(etContent.getText().toString()) && TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(audioUrl)) {
                super.onBackPressed();
            } else {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle(R.string.title_tip)
                        .setMessage(R.string.tip_edit_backpressed_check)
                        .setPositiveButtonText(R.string.text_confirm)
                        .setNegativeButtonText(R.string.text_cancel)
                        .show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The onResume and onPause calls pair the analytics session with the activity's visible
        // time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

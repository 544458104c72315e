/*
 * Profile editing screen for the logged-in doctor. View setup asks UserInfoTask to load the
 * profile. Each UpdateUserInfoEvent then fills every view and stores the User from
 * LoginUserManager in a field that later edits mutate. Edits come back three ways: list screens
 * return an id and name through request codes 10001 to 10003, SetUserInfoEvent is routed by
 * reflection to a public updateXxx method, and the avatar goes through gallery or camera, a square
 * crop and an upload. Verified users cannot open the name, hospital, department or title editors,
 * and those rows lose their indicators.
 */
package com.torlelio.doctormobile.activity.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.activity.basedata.DeptListActivity_;
import com.torlelio.doctormobile.activity.basedata.HospitalListActivity_;
import com.torlelio.doctormobile.activity.basedata.TitleListActivity_;
import com.torlelio.doctormobile.activity.settings.info.CustomNameActivity_;
import com.torlelio.doctormobile.activity.settings.info.CustomOutPatientActivity_;
import com.torlelio.doctormobile.activity.settings.info.CustomSpecialityActivity_;
import com.torlelio.doctormobile.component.view.ActionSheet;
import com.torlelio.doctormobile.event.SetUserInfoEvent;
import com.torlelio.doctormobile.event.UpdateUserInfoEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.settings.info.UploadAvatarTask;
import com.torlelio.doctormobile.task.background.settings.info.UserInfoTask;
import com.torlelio.doctormobile.util.FilePathUtils;
import com.torlelio.doctormobile.util.StringUtils;
import com.torlelio.plugin.hud.ZProgressHUD;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseFragmentActivity implements ActionSheet.ActionSheetListener {

    @StringRes(R.string.text_from_gallery)
    String TEXT_FROM_GALLERY;
    @StringRes(R.string.text_take_photo)
    String TEXT_TAKE_PHOTO;
    @Bean
    protected UploadAvatarTask avatarTask;
    @Bean
    protected UserInfoTask userInfoTask;
    @Bean
    protected LoginUserManager loginUserManager;
    @Bean
    protected ImageLoaderManager imageLoaderManager;
    @ViewById
    protected ImageView imgAvatar, ivNameIndicator, ivHospitalIndicator;
    @ViewById
    protected ImageView ivDeptIndicator, ivTitleIndicator;
    @ViewById
    protected TextView tvName, tvHospital, tvDept, tvTitle, tvSpeciality, tvOutPatientTime;

    private User user;
    private ZProgressHUD mHud;
	/**
	 * MediaStore entry created for a camera shot, set in onOtherButtonClick and read in
	 * onPhotoTaken.
	 */
	private Uri photoUri;
    /**
     * Indexed by the day digit of an outpatient code, 1 to 7; slot 0 is empty so the digit can be
     * used directly as the index.
     */
    private String[] weeks = new String[]{"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Indexed by the rest of the code; slot 0 is also the form a day collapses to once it has
     * three entries.
     */
    private String[] durations = new String[]{"全天", "上午", "下午", "晚上"};

    @AfterViews
    public void init() {
    	enableBackButton();
    	initTitle(R.string.title_user_info);
        // The views and the user field are filled only when an UpdateUserInfoEvent arrives, not
        // here.
        userInfoTask.loadUserInfo();
        mHud = ZProgressHUD.getInstance(this);

        // Verified profiles hide the indicators of the four rows whose click handlers also refuse
        // to open.
        if (loginUserManager.getUser().getIsVerified() == 1) {
            ivNameIndicator.setVisibility(View.GONE);
            ivHospitalIndicator.setVisibility(View.GONE);
            ivDeptIndicator.setVisibility(View.GONE);
            ivTitleIndicator.setVisibility(View.GONE);
        }
    }

    @Click(R.id.rl_name)
    protected void openCustomName(){
        if (loginUserManager.getUser().getIsVerified() != 1) {
            CustomNameActivity_.intent(this).name(tvName.getText().toString()).start();
        }
    }

    @Click(R.id.rl_avatar)
    protected void openAvatarCorp() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.text_cancel)
                .setOtherButtonTitles(TEXT_FROM_GALLERY, TEXT_TAKE_PHOTO)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Click(R.id.rl_hospital)
    protected void openHospitalList() {
        if (loginUserManager.getUser().getIsVerified() != 1) {
            HospitalListActivity_.intent(this).startForResult(10001);
        }
    }

    @Click(R.id.rl_dept)
    protected void openDeptList() {
        if (loginUserManager.getUser().getIsVerified() != 1) {
            DeptListActivity_.intent(this).startForResult(10002);
        }
    }

    @Click(R.id.rl_title)
    protected void openTitleList() {
        if (loginUserManager.getUser().getIsVerified() != 1) {
            TitleListActivity_.intent(this).startForResult(10003);
        }
    }

    @Click(R.id.rl_speciality)
    protected void openCustomSpeciality() {
        // user is set only by updateInfoView, so clicks before the profile has loaded are ignored.
        if (user == null) {
            return;
        }
        CustomSpecialityActivity_.intent(this).speciality(user.getSpeciality()).start();
    }

    @Click(R.id.rl_outpatient_time)
    protected void openCustomOutPatientTime() {
        if (user == null) {
            return;
        }
        CustomOutPatientActivity_.intent(this).outPatientTime(user.getOutPatientTime()).start();
    }

    @OnActivityResult(10001)
    void onHospitalResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A missing id extra arrives as 0; the chosen pair goes to UserInfoTask rather than
            // straight to the views.
            userInfoTask.updateHospital(data.getIntExtra("id", 0), data.getStringExtra("name"));
		}
	}

    @OnActivityResult(10002)
	void onDeptResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
            userInfoTask.updateDept(data.getIntExtra("id", 0), data.getStringExtra("name"));
		}
	}

    @OnActivityResult(10003)
	void onTitleResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
            userInfoTask.updateTitle(data.getIntExtra("id", 0), data.getStringExtra("name"));
		}
	}

    @OnActivityResult(Crop.REQUEST_PICK)
    void onImagePick(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Uri destination = FilePathUtils.getAvatarCropUri(this);
            // Crops the picked image to a square written to the avatar crop URI; the crop result
            // returns as Crop.REQUEST_CROP.
            Crop.of(result.getData(), destination).asSquare().start(this);
        }
    }

    @OnActivityResult(Crop.REQUEST_CROP)
    void onImageCropped(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
			// The HUD stays up until updateAvatar or dismissHud dismisses it.
			mHud.setMessage(getString(R.string.tip_upload_avatar));
            mHud.show();
            avatarTask.uploadImage(Crop.getOutput(result));
		}
	}

    @OnActivityResult(10004)
    void onPhotoTaken(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Uri destination = FilePathUtils.getAvatarCropUri(this);
            // The camera wrote to photoUri, so the crop reads from there rather than from the
            // result intent.
            Crop.of(photoUri, destination).asSquare().start(this);
        } else if (photoUri != null) {
            // On cancel or failure the MediaStore entry created before the shot is deleted, so no
            // empty image row is left.
            getContentResolver().delete(photoUri, null, null);
        }
    }

    public void onEventMainThread(UpdateUserInfoEvent event) {
        User user = event.getUser();
        updateInfoView(user);
    }

    public void dismissHud(){
        mHud.dismiss();
    }

    public void updateInfoView(User user) {
        // The manager is reset first and its User is taken back into the field, so later updateXxx
        // calls mutate that object; the views are filled from the event's User.
        loginUserManager.reset(user);
        this.user = loginUserManager.getUser();
        setAvatarImageView(user.getAvatar());
        setNameTextView(user.getName());
        setHospitalTextView(user.getHospitalName());
        setDeptTextView(user.getDeptName());
        setTitleTextView(user.getTitleName());
        setSpecialityTextView(user.getSpeciality());
        setOutPatientTimeTextView(user.getOutPatientTime());
    }

    protected void setAvatarImageView(String avatar) {
        imageLoaderManager.displayRoundAvatar(this, imgAvatar, avatar, 30);
    }

    protected void setNameTextView(String name) {
        tvName.setText(name);
    }

    protected void setHospitalTextView(String name) {
        tvHospital.setText(name);
    }

    protected void setDeptTextView(String name) {
        tvDept.setText(name);
    }

    protected void setTitleTextView(String name) {
        tvTitle.setText(name);
    }

    protected void setSpecialityTextView(String value) {
        tvSpeciality.setText(value);
    }

    protected void setOutPatientTimeTextView(String value) {
        // Requires a non-null value; an empty string clears the label.
        if (value.length() == 0){
            tvOutPatientTime.setText("");
        } else {
            // One slot per day index 0 to 7, matching weeks.
            String[] results = new String[]{"", "", "", "", "", "", "", ""};
            String[] times = value.split(",");
            // Codes are comma-separated, with the first digit the day and the rest the duration
            // index; sorting the strings groups codes by day with durations ascending.
            Arrays.sort(times);

            for (int i = 0; i < times.length; i++) {
                String t = times[i];
                // Empty segments, as from a leading or doubled comma, are skipped.
                if (t.length() == 0) {
                    continue;
                }
                int d = Integer.parseInt(t.substring(0, 1));
                int h = Integer.parseInt(t.substring(1));

                // A day grows from weekday plus one duration (4 chars) to weekday plus two (6
                // chars), and a third code replaces it with the full-day form. Example: "12,11,31"
                // sorts to 11, 12, 31, giving 周一上午, then 周一上午下午, and 周三上午.
                if (results[d].length() == 0) {
                    results[d] = weeks[d] + durations[h];
                } else if (results[d].length() < 6) {
                    results[d] += durations[h];
                } else {
                    results[d] = weeks[d] + durations[0];
                }
            }
            String result = "";
            // Joins the non-empty days in day order with 、, so the example shows 周一上午下午、周三上午.
            for (int j = 0; j < results.length; j++) {

                if (results[j].length() != 0) {
                    if (result.length() == 0) {
                        result = results[j];
                    } else {
                        result = result + "、" + results[j];
                    }
                }
            }
            tvOutPatientTime.setText(result);
        }
    }

    public void updateAvatar(String avatar) {
        // Called once the upload finishes; dismisses the HUD shown in onImageCropped.
        mHud.dismiss();
        user.setAvatar(avatar);
        setAvatarImageView(avatar);
    }

    /**
     * These update methods change only the held user and the label and send nothing themselves;
     * user must already be set by updateInfoView.
     */
    public void updateName(String name){
        user.setName(name);
        setNameTextView(name);
    }

    public void updateSpeciality(String speciality) {
        user.setSpeciality(speciality);
        setSpecialityTextView(speciality);
    }

    public void updateOutPatientTime(String outPatientTime) {
        user.setOutPatientTime(outPatientTime);
        setOutPatientTimeTextView(outPatientTime);
    }

    public void updateHospital(int hospitalId, String hospitalName) {
        user.setHospitalId(hospitalId);
        user.setHospitalName(hospitalName);
        setHospitalTextView(hospitalName);
    }

    public void updateDept(int deptId, String deptName) {
        user.setDeptId(deptId);
        user.setDeptName(deptName);
        setDeptTextView(deptName);
    }

    public void updateTitle(int titleId, String titleName) {
        user.setTitleId(titleId);
        user.setTitleName(titleName);
        setTitleTextView(titleName);
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is the gallery button and 1 the camera button, in the order passed to
        // setOtherButtonTitles.
        if (index == 0) {
            Crop.pickImage(this);
        }
        if (index == 1) {
            // A timestamp title names the new MediaStore row. insert returns the URI the camera is
            // told to write to via EXTRA_OUTPUT, and request code 10004 routes the result to
            // onPhotoTaken.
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

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

	@Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Registered from onCreate to onDestroy, so events also arrive while the screen is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SetUserInfoEvent event) {
        Class clazz = this.getClass();
        // Dispatches to the matching updateXxx method by the event's field name
        String method = "update" + StringUtils.capitalize(event.getName());

        try {
            // getMethod finds only public methods whose parameter type equals the value's runtime
            // class, so a String value needs an updateXxx(String). Any lookup or invocation
            // failure is printed and otherwise ignored.
            Method m = clazz.getMethod(method, event.getValue().getClass());
            m.invoke(this, event.getValue());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause for the analytics page session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

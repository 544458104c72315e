/*
 * Shows the signed-in user's profile on the "my" tab and opens the settings, order, account, help
 * and attestation screens. loadUserInfo runs after the views are bound and again on every resume.
 * When LoginUserManager holds no user, it logs out through both services, clears cookies, starts
 * the login screen and finishes the host activity. The cached user decides whether consult
 * settings open directly or a certification prompt appears; the prompt's positive button opens
 * attestation.
 */
package com.torlelio.doctormobile.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.AttestationActivity_;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.account.MyAccountActivity_;
import com.torlelio.doctormobile.activity.order.NewMyOrderActivity_;
import com.torlelio.doctormobile.activity.settings.CommendActivity_;
import com.torlelio.doctormobile.activity.settings.HelpAndFeedbackActivity_;
import com.torlelio.doctormobile.activity.settings.SettingActivity_;
import com.torlelio.doctormobile.activity.settings.UserInfoActivity_;
import com.torlelio.doctormobile.activity.settings.consult.ConsultSettingsActivity_;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.service.logic.UserService;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 设置fragment
 *
 */
@EFragment(R.layout.fragment_my)
public class MyFragment extends Fragment implements ISimpleDialogListener{

    @ViewById
    protected TextView tvNavTitle;
    @ViewById
    protected TextView tvName;
    @ViewById
    protected TextView tvYhNumber;
    @ViewById
    protected ImageView imgAvatar;
    @ViewById
    protected ImageView imgCertification;
    @ViewById
    protected ImageView imgNoCertification;
    @Bean
    protected LoginUserManager userManager;
    @Bean
    protected ImageLoaderManager imageLoaderManager;
    /**
     * Cached by loadUserInfo and read by openConsultSettings; it holds whatever the manager
     * returned at the last load.
     */
    private User user;

    @Bean
    UserService userService;

    @AfterViews
    protected void init(){
        tvNavTitle.setText(R.string.text_my);
        loadUserInfo();
    }

    private void loadUserInfo(){
        user = userManager.getUser();

        // With no user, both logout calls and the cookie clear run before the login screen starts,
        // and then the host activity finishes.
        if(user==null){
            userService.logout();
            userManager.logout();
            ApplicationContext.clearCookie();

            LoginActivity_.intent(this).start();
            getActivity().finish();
            // Returning here keeps the null user away from the view code below.
            return;
        }

        tvName.setText(user.getName());
        tvYhNumber.setText(user.getNickName());

        imageLoaderManager.displayRoundAvatar(this.getActivity(), imgAvatar,user.getAvatar(),30);
        // Only 0 shows the not-certified badge; every other value shows the certified one.
        if(user.getIsVerified()==0){
            imgNoCertification.setVisibility(View.VISIBLE);
            imgCertification.setVisibility(View.GONE);
        }
        else {
            imgNoCertification.setVisibility(View.GONE);
            imgCertification.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.item_consult_settings)
    protected void openConsultSettings(){
        // All clicks on this tab log the same analytics event name, told apart by the ClickAction
        // value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "ConsultSettings");
        MobclickAgent.onEvent(getActivity(), "MyTabViewClickEvent", map);
        // Only exactly 1 opens the settings; 0 or any other value shows the certification prompt.
        if(user.getIsVerified()==1){
            ConsultSettingsActivity_.intent(this).start();
        }
        else {
            // The target fragment routes the prompt's buttons to this class, so the positive
            // button opens attestation.
            SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                    .setTitle(R.string.title_cert_confirm)
                    .setMessage(R.string.text_no_auth_to_set_consult1)
                    .setPositiveButtonText(R.string.text_goto_attestation)
                    .setNegativeButtonText(R.string.text_cancel)
                    .setTargetFragment(this, 0)
                    .show();
        }
    }

    @Click(R.id.item_basic_settings)
    protected void openUserInfoSettings(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "Settings");
        MobclickAgent.onEvent(getActivity(), "MyTabViewClickEvent", map);
        SettingActivity_.intent(this).start();
    }

    @Click(R.id.help_and_feedback_layout)
    public void openHelpAndFeedback() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "HelpAndFeedback");
        MobclickAgent.onEvent(getActivity(), "MyTabViewClickEvent", map);
        HelpAndFeedbackActivity_.intent(this).start();
    }


    @Click(R.id.item_history_settings)
    protected void openUserInfo(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "UserInfo");
        MobclickAgent.onEvent(getActivity(), "MyTabViewClickEvent", map);
        UserInfoActivity_.intent(this).start();
    }

    @Click(R.id.item_user_privilege)
    protected void openUserPrivilege(){
        // Opens the same screen as openUserInfo but logs no analytics event.
        UserInfoActivity_.intent(this).start();
    }

    @Click(R.id.item_my_order)
    protected void openMyOrder(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "MyOrder");
        MobclickAgent.onEvent(getActivity(), "MyTabViewClickEvent", map);
        NewMyOrderActivity_.intent(this).start();
    }

    @Click(R.id.item_money)
    protected void openAccount(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "MyAccount");
        MobclickAgent.onEvent(getActivity(), "MyTabViewClickEvent", map);
        MyAccountActivity_.intent(this).start();
    }

    @Click(R.id.item_commend)
    protected void openCommend() {CommendActivity_.intent(this).start();}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        // Reloading on every resume picks up profile or certification changes made on other
        // screens, and also runs the logout path if the user is gone.
        loadUserInfo();
    }

    @Override
    public void onPositiveButtonClicked(int i) {
        // The certification prompt is the only dialog that targets this fragment, so its positive
        // button always leads here.
        AttestationActivity_.intent(getActivity()).start();
    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
}

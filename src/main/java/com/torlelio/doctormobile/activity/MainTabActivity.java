package com.torlelio.doctormobile.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.event.AppForceInitEvent;
import com.torlelio.doctormobile.event.AppInitEvent;
import com.torlelio.doctormobile.event.ChatLoadCertEvent;
import com.torlelio.doctormobile.event.LogoutEvent;
import com.torlelio.doctormobile.event.SmackConflictEvent;
import com.torlelio.doctormobile.event.SmackConflictTipEvent;
import com.torlelio.doctormobile.event.UnreadEvent;
import com.torlelio.doctormobile.event.UserInfoLoadedEvent;
import com.torlelio.doctormobile.fragment.ChatFragment_;
import com.torlelio.doctormobile.fragment.MyFragment_;
import com.torlelio.doctormobile.fragment.PatientFragment_;
import com.torlelio.doctormobile.fragment.ToolFragment_;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.service.SmackService;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.service.logic.DeviceService;
import com.torlelio.doctormobile.task.background.InitTask;
import com.torlelio.doctormobile.task.background.chat.LoadUserInfoTask;
import com.torlelio.doctormobile.task.background.chat.ReceiveConflictMessageTask;
import com.torlelio.doctormobile.task.background.chat.ReceiveMessageTask;
import com.torlelio.doctormobile.util.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 主页面
 */
@EActivity(R.layout.activity_main_tab)
public class MainTabActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Intent action marking a launch from the notification. It is checked both in init and in
     * onNewIntent.
     */
    public static final String ACTION_FROMALERT="com.torlelio.doctormobile.activity.MainTabActivity.FROMALERT";

    @ViewById
    protected RadioButton rbTabChat;
    @ViewById
    protected RadioButton rbTabPatient;
    @ViewById
    protected RadioButton rbTabTool;
    @ViewById
    protected RadioButton rbTabMy;
    @ViewById
    LinearLayout layoutConfirmOrderGuide;

    @Bean
    protected LoadUserInfoTask loadUserInfoTask;
    @Bean
    protected LoginUserManager loginUserManager;
    @Bean
    protected ReceiveMessageTask receiveMessageTask;
    @Bean
    ReceiveConflictMessageTask receiveConflictMessageTask;
    @Bean
    protected InitTask initTask;
    @Bean
    protected ConsultantService httpConsultantService;
    @Bean
    CustomerService logicCustomerService;
    @Bean
    DeviceService deviceService;
    @SystemService
    NotificationManager notificationManager;

    /**
     * Stays 0 until a tab is first shown, so changeChatTabDrawable treats chat as unselected until
     * then.
     */
    int currentTabId;
    private boolean hasUnread = false;
    private Map<Integer, Fragment> fragmentMap;
    private Map<Integer, Class> tabMap;
    private User user;
    private long lastBackTime=0;

    @AfterViews
    protected void init() {
        initData();
        if (deviceService.getConfirmOrderGuideShowed()) layoutConfirmOrderGuide.setVisibility(View.GONE);
        // The push SDK is given the application context, not this activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        UmengUpdateAgent.update(this);
        loadUserInfoTask.loadInfo();
        // No tab is shown here. showTabFragment first runs on AppInitEvent or when a tab button is
        // checked.
        if(ACTION_FROMALERT.equals(getIntent().getAction())){
            MobclickAgent.onEvent(this,"NotificationClickEvent");
            // Cancels the notification with this id. The id must match the one it was posted with;
            // the same value is used in onNewIntent.
            notificationManager.cancel(49828145);
        }

        SmackService.startServiceInstance(this);
    }

    /**
     * Int view ids are boxed as keys, hence the lint suppression.
     */
    @SuppressLint("UseSparseArrays")
    protected void initData() {
        fragmentMap = new HashMap<>();
        tabMap = new HashMap<>();

        // Every tab id that can reach showTabFragment must be a key here. A missing key makes
        // tabMap.get return null and newInstance throw.
        tabMap.put(R.id.rbTabChat, ChatFragment_.class);
        tabMap.put(R.id.rbTabPatient, PatientFragment_.class);
        tabMap.put(R.id.rbTabTool, ToolFragment_.class);
        tabMap.put(R.id.rbTabMy, MyFragment_.class);

        rbTabChat.setOnCheckedChangeListener(this);
        rbTabPatient.setOnCheckedChangeListener(this);
        rbTabTool.setOnCheckedChangeListener(this);
        rbTabMy.setOnCheckedChangeListener(this);
    }

    @Click(R.id.layoutConfirmOrderGuide)
    protected void onConfirmOrderGuideLayoutClick() {
        // do nothing
    }

    @Click(R.id.btnGuideKown)
    protected void onConfirmKnownClick() {
        // Persists that the guide was dismissed before hiding it.
        deviceService.setConfirmOrderGuideShowed(true);
        layoutConfirmOrderGuide.setVisibility(View.GONE);
    }

    /**
     * Paints all four tabs as unselected. The chat icon keeps its dot when hasUnread is set.
     * setRadioButtonStyle must run after this to mark the selected tab.
     */
    private void resetTabStyle() {
        int i=hasUnread?R.drawable.tab_chat_dot:R.drawable.tab_chat;
        Drawable chatImage = getResources().getDrawable(i);
        Drawable patientImage = getResources().getDrawable(R.drawable.tab_patient);
        Drawable myImage = getResources().getDrawable(R.drawable.tab_my);
        Drawable toolImage = getResources().getDrawable(R.drawable.tab_tool);

        int w = getTabImageWidth();
        int h = getTabImageHeight();
        // setCompoundDrawables draws nothing useful without explicit bounds, so each icon gets w x
        // h first.
        chatImage.setBounds(0, 0, w, h);
        patientImage.setBounds(0, 0, w, h);
        myImage.setBounds(0, 0, w, h);
        toolImage.setBounds(0, 0, w, h);


        rbTabChat.setCompoundDrawables(null, chatImage, null, null);
        rbTabPatient.setCompoundDrawables(null, patientImage, null, null);
        rbTabMy.setCompoundDrawables(null, myImage, null, null);
        rbTabTool.setCompoundDrawables(null, toolImage, null, null);

        rbTabChat.setTextColor(getResources().getColor(R.color.tab_text_color));
        rbTabPatient.setTextColor(getResources().getColor(R.color.tab_text_color));
        rbTabMy.setTextColor(getResources().getColor(R.color.tab_text_color));
        rbTabTool.setTextColor(getResources().getColor(R.color.tab_text_color));
    }

    private void showTabFragment(int viewId) {
        if(viewId==R.id.rbTabChat){
            // Posted every time the chat tab is shown, not only the first time.
            EventBus.getDefault().post(new ChatLoadCertEvent());
        }

        resetTabStyle();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Each tab fragment is created once and cached. Later switches hide and show it instead of
        // replacing it, so its state survives.
        Fragment fragment = fragmentMap.get(viewId);
        if (fragment == null) {
            try {
                // Uses the class's no-arg constructor. Reflection exceptions are only printed.
                fragment = (Fragment) tabMap.get(viewId).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            fragmentMap.put(viewId, fragment);
            ft.add(R.id.layoutTabContent, fragment);
        }

        // Hides every cached fragment, the selected one included, and then shows the selected one
        // in the same transaction, so only it ends up visible.
        for (Fragment f : fragmentMap.values()) {
            ft.hide(f);
        }

        ft.show(fragment);

        // The commit is asynchronous and must happen before the activity's state is saved, or
        // FragmentTransaction throws IllegalStateException.
        ft.commit();

        // changeChatTabDrawable reads this to pick the selected or unselected chat icon.
        currentTabId = viewId;
        setRadioButtonStyle((RadioButton) findViewById(viewId));

    }

    /**
     * Refreshes the patient tab by calling its onResume directly. Any exception is ignored,
     * leaving the tab as it was.
     */
    public void updatePatientFragment(){
        try{
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            int viewId=R.id.rbTabPatient;
            Fragment fragment = fragmentMap.get(viewId);
            if (fragment == null) {
                try {
                    fragment = (Fragment) tabMap.get(viewId).newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                fragmentMap.put(viewId, fragment);
                ft.add(R.id.layoutTabContent, fragment);
            }
            fragment.onResume();
        }catch(Exception e){

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking a button also fires this listener. Only the newly checked button switches the
        // tab.
        if (isChecked) {
            showTabFragment(buttonView.getId());
        }
    }


    /**
     * The button must be one of the four tab buttons. Any other id leaves image null and setBounds
     * throws.
     */
    private void setRadioButtonStyle(RadioButton button) {
        Drawable image = null;
        switch (button.getId()) {
            case R.id.rbTabChat:
                int i=hasUnread?R.drawable.tab_chat_selected_dot:R.drawable.tab_chat_selected;
                image = getResources().getDrawable(i);
                break;
            case R.id.rbTabPatient:
                image = getResources().getDrawable(R.drawable.tab_patient_selected);
                break;
            case R.id.rbTabTool:
                image = getResources().getDrawable(R.drawable.tab_tool_selected);
                break;
            case R.id.rbTabMy:
                image = getResources().getDrawable(R.drawable.tab_my_selected);
                break;
        }

        image.setBounds(0, 0, getTabImageWidth(), getTabImageHeight());
        button.setCompoundDrawables(null, image, null, null);

        button.setTextColor(getResources().getColor(R.color.blue));
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        // The handler is swapped before offline() so that its success response does nothing
        // instead of reaching the previous handler.
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(this,false,false) {
            @Override
            public void onSuccess(JSONObject json) {
            }
        });
        httpConsultantService.offline();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    public void onEventMainThread(UnreadEvent event){
        // Any count above zero shows the dot. Only the chat icon is redrawn, keeping its selected
        // or unselected look.
        hasUnread=event.getUnread()>0;
        changeChatTabDrawable();
    }

    private void changeChatTabDrawable(){
        int i=0;
        if(currentTabId==rbTabChat.getId()){
            i=hasUnread?R.drawable.tab_chat_selected_dot:R.drawable.tab_chat_selected;
        }else{
            i=hasUnread?R.drawable.tab_chat_dot:R.drawable.tab_chat;
        }
        Drawable image=getResources().getDrawable(i);
        image.setBounds(0, 0, getTabImageWidth(), getTabImageHeight());
        rbTabChat.setCompoundDrawables(null, image, null, null);
    }

    public void onEventMainThread(AppInitEvent event) {
        showTabFragment(R.id.rbTabChat);
    }

    public void onEventMainThread(UserInfoLoadedEvent event) {
        user = event.getUser();
        // Once user info is loaded, app init runs and the customer DAO is reloaded.
        initTask.init();
        logicCustomerService.reloadDao();
    }

    public void onEventMainThread(AppForceInitEvent event) {
        updatePatientFragment();
        Toast.makeText(this,R.string.tip_update_contact_success, Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(SmackConflictEvent event) {
        // NO_HISTORY keeps the login screen out of the back stack once the user leaves it.
        // SmackConflictTipEvent is then posted sticky for LoginActivity's dialog (the screen is
        // not created yet), and this screen finishes.
        LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NO_HISTORY).start();
        Toast.makeText(this, "您的账号已在其他设备上登录。如非本人操作，请及时修改密码。", Toast.LENGTH_SHORT).show();
        EventBus.getDefault().postSticky(new SmackConflictTipEvent());
        finish();
    }

    private int getTabImageWidth() {
        // Tab icons are 25 dp square, converted to pixels for the current display.
        return AppUtils.dip2px(this, 25);
    }

    private int getTabImageHeight() {
        return AppUtils.dip2px(this, 25);
    }

    @Override
    public void onBackPressed(){
        long current=System.currentTimeMillis();
        // Same two-second double-press exit rule as LoginActivity.
        if(current-lastBackTime>2000){
            Toast.makeText(this,R.string.tip_backpressed_info, Toast.LENGTH_SHORT).show();
            lastBackTime=current;
        }else{
            finish();
        }
    }



    @Override
    public void onNewIntent(Intent intent) {
        // getIntent() still returns the launching intent, so the action of a notification tap that
        // reuses this activity must be read from the new intent here.
        super.onNewIntent(intent);

        if(ACTION_FROMALERT.equals(intent.getAction())){
            MobclickAgent.onEvent(this,"NotificationClickEvent");
            notificationManager.cancel(49828145);
        }
    }
}

/*
 * Edits an existing follow-up template, identified by templateId, and then saves the changes or,
 * in bind mode, binds the edited template to a customer. init sets up the same adapter-backed list
 * and footer as the create screen, but starts with no rows and asks FollowUpTask for the template
 * detail. The GetTemplateDetailEvent handler fills in the rows and the name. Submits turn the rows
 * into numbered TemplateAdd entries for editFollowUpTemplate or requestBindTemplate.
 * SaveTemplateEvent or BindTemplateSuccessEvent then sets the result that the manager screen
 * reads.
 */
package com.torlelio.doctormobile.activity.followup.n;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.adapter.TemplateAdapter;
import com.torlelio.doctormobile.component.view.ClearEditText;
import com.torlelio.doctormobile.event.BindTemplateSuccessEvent;
import com.torlelio.doctormobile.event.GetTemplateDetailEvent;
import com.torlelio.doctormobile.event.SaveTemplateEvent;
import com.torlelio.doctormobile.model.TemplateAdd;
import com.torlelio.doctormobile.model.TemplateItem;
import com.torlelio.doctormobile.task.background.followup.FollowUpTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * Started through the generated EditFollowUpTemplateActivity_ intent builder, which supplies
 * templateId and the customer extras.
 */
@EActivity(R.layout.activity_edit_template)
public class EditFollowUpTemplateActivity extends BaseFragmentActivity implements View.OnClickListener,
        TemplateAdapter.OnAdapterChangeListener, ISimpleDialogListener {

    @Bean
    FollowUpTask followUpTask;

    @SystemService
    InputMethodManager imm;

    @ViewById
    protected ListView listView;

    @ViewById
    protected ClearEditText templateEditName;

    private TemplateAdapter adapter;
    private String templateName;
    /**
     * Starts empty and gets rows only when the detail event arrives.
     */
    private List<TemplateItem> templateList = new ArrayList<>();
    private List<TemplateItem> getTempateList;
    private List<TemplateAdd> postTemplateList = new ArrayList<>();

    @Extra
    boolean isRequestBind;

    /**
     * Identifies the template for loading, saving and binding alike.
     */
    @Extra
    protected String templateId;

    @Extra
    int customerId;

    @Extra
    String customerName;

    @Extra
    String memberId;

    @AfterViews
    protected void init() {
        enableBackButton();

        // Same mode split as the create screen: the save label appears only outside bind mode.
        if(!isRequestBind){
            getRightButton().setText(R.string.text_save);
            initTitle(R.string.label_edit_template);
        }else{
            initTitle(R.string.title_create_template);
        }

        adapter = new TemplateAdapter(this, templateList);
        adapter.setOnAdapterChangeListener(this);
        listView.setDividerHeight(0);

        View view = (LayoutInflater.from(this)).inflate(R.layout.addfooteredit, null);
        LinearLayout layoutAddEdit = (LinearLayout) view.findViewById(R.id.layoutAddEdit);
        Button bindTemplateButton = (Button) view.findViewById(R.id.bindTemplateButton);

        if(isRequestBind){
            bindTemplateButton.setVisibility(View.VISIBLE);
        }

        bindTemplateButton.setOnClickListener(this);
        layoutAddEdit.setOnClickListener(this);

        // The adapter is set after the footer is added, so the footer is part of the list from the
        // first layout.
        listView.addFooterView(view);
        listView.setAdapter(adapter);

        // Requested after the adapter exists, because the detail event handler writes into it.
        followUpTask.getTemplateDetail(templateId);
    }

    /**
     * Sends the edited rows with templateId through editFollowUpTemplate. Row 0 keeps its
     * timestamp and later rows keep their distance codes. If pressed before the detail has loaded,
     * the list is empty, the loop adds nothing, and only the name goes out with an empty item
     * list.
     */
    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        List<TemplateItem> list = adapter.getList();
        templateName = templateEditName.getText().toString();

        getTempateList = adapter.getList();

        if(templateName.length() != 0){
            postTemplateList.clear();
            for(int i = 0;i< getTempateList.size(); i++){
                TemplateAdd template = new TemplateAdd();
                template.setNo(i + 1);
                // The first empty row stops the submit with an alert; nothing is sent.
                if(TextUtils.isEmpty(list.get(i).getTemplateContent())){
                    UIHelper.croutonAlert(this, getString(R.string.tip_template_item_has_empty));
                    return;
                }else {
                    template.setContent(list.get(i).getTemplateContent());
                }
                template.setType(1);
                if(i == 0){
                    template.setSendTime(list.get(i).getTimeStamp());
                    template.setDistanceTime("");
                }else{
                    template.setSendTime(0);
                    template.setDistanceTime(list.get(i).getDistanceTime1());
                }
                postTemplateList.add(template);
            }
            followUpTask.editFollowUpTemplate(templateId, templateName, postTemplateList);
        }else{
            UIHelper.croutonAlert(this, getString(R.string.tip_template_name_empty));
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bindTemplateButton){
            bindTemplate();
        }else if(v.getId() == R.id.layoutAddEdit ){
            addTemplateItem();
        }
    }

    /**
     * Binds the edited template to the customer. The name is checked first, then the timing of row
     * 0, then each row's content.
     */
    private void bindTemplate(){

        templateName = templateEditName.getText().toString();
        getTempateList = adapter.getList();

        if(templateName.length() == 0){
            UIHelper.croutonAlert(this, getString(R.string.tip_template_name_empty));
        }else{
            // the first item's send time (in seconds) must not lie in the past
            Long time = System.currentTimeMillis()/1000;
            // An empty list short-circuits before get(0), so it skips the time check and binds an
            // empty item list. Otherwise, with now = 1000 s, a row-0 timestamp of 1000 or later
            // passes and 999 fails.
            if( getTempateList.size() <= 0 || (( time - getTempateList.get(0).getTimeStamp()) <= 0)){
                postTemplateList.clear();
                for(int i = 0;i< getTempateList.size(); i++){
                    TemplateAdd template = new TemplateAdd();
                    template.setNo(i + 1);
                    if(TextUtils.isEmpty(getTempateList.get(i).getTemplateContent())){
                        UIHelper.croutonAlert(this, getString(R.string.tip_template_item_has_empty));
                        return;
                    }else {
                        template.setContent(getTempateList.get(i).getTemplateContent());
                    }
                    template.setType(1);
                    if(i == 0){
                        template.setSendTime(getTempateList.get(i).getTimeStamp());
                        template.setDistanceTime("");
                    }else{
                        template.setSendTime(0);
                        template.setDistanceTime(getTempateList.get(i).getDistanceTime1());
                    }
                    postTemplateList.add(template);
                }

                // Unlike the create screen, this passes the real templateId along with the
                // customer extras.
                followUpTask.requestBindTemplate(customerId,customerName,memberId,templateId,templateName,postTemplateList);

            }else{
                UIHelper.croutonAlert(this, getString(R.string.tip_template_first_time_invalid));
            }
        }
    }

    /**
     * Adds a blank row whose distance code defaults to "2w", then hides the keyboard.
     */
    private void addTemplateItem() {
        TemplateItem item = new TemplateItem();
        item.setTemplateContent("");
        item.setSendTime(0);
        item.setDistanceTime(getString(R.string.tip_template_apart_two_week));
        item.setDistanceTime1("2w");
        adapter.addItem(item);
        adapter.notifyDataSetChanged();
        // The list's window token is used, so no view needs to hold focus when this runs.
        imm.hideSoftInputFromWindow(listView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Only redraws; the adapter has already removed the row.
     */
    @Override
    public void listRemove(int currentItem) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets RESULT_OK with no data, so in management mode the manager reloads its list.
     */
    public void onEventMainThread(SaveTemplateEvent event){
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_save_success));
        setResult(RESULT_OK);
    }

    /**
     * Appends the loaded rows to whatever the adapter already holds and overwrites the name field
     * with the stored title.
     */
    public void onEventMainThread(GetTemplateDetailEvent event){
        adapter.addItem(event.getTemplateDetail().getTemplateList());
        templateEditName.setText(event.getTemplateDetail().getTitle());
    }

    /**
     * Returns the new record id and the bound name to the manager, which forwards them in bind
     * mode.
     */
    public void onEventMainThread(BindTemplateSuccessEvent event){
        String recordId = event.getRecordId();
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_bind_template_success));
        Intent intent = new Intent();
        intent.putExtra("record_id", recordId);
        intent.putExtra("template_name",templateName);
        setResult(RESULT_OK,intent);
    }

    /**
     * EventBus registration covers the detail, save and bind events until onDestroy.
     */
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
    }

    /**
     * The dialog's positive button closes the screen; the negative and neutral buttons do nothing.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Analytics resume and pause are paired around each visible period.
     */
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

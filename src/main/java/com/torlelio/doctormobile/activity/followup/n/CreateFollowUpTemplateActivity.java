/*
 * Lets the user build a follow-up template as an ordered list of messages, then save it or, when
 * started with isRequestBind, bind it to one customer. init creates the editable list through
 * TemplateAdapter with one blank row, and adds a footer whose add area appends rows and whose bind
 * button is shown only in bind mode. The save button and the bind button both read the name field,
 * turn each adapter row into a numbered TemplateAdd and pass the list to FollowUpTask. Results
 * come back as EventBus events, handled on the main thread, that set the activity result.
 * Registration in onCreate and removal in onDestroy bound the time in which those events reach
 * this screen.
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
import com.torlelio.doctormobile.event.AddFollowUpTemplateSuccessEvent;
import com.torlelio.doctormobile.event.BindTemplateSuccessEvent;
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
 * Callers start the generated CreateFollowUpTemplateActivity_ subclass, which fills the annotated
 * view, bean, service and extra fields before init runs.
 */
@EActivity(R.layout.activity_create_followup_template)
public class CreateFollowUpTemplateActivity extends BaseFragmentActivity implements
        TemplateAdapter.OnAdapterChangeListener, View.OnClickListener, ISimpleDialogListener {

    @ViewById
    protected ClearEditText templateEdit;
    @ViewById
    protected ListView listView;

    @Bean
    FollowUpTask followUpTask;

    @SystemService
    InputMethodManager imm;

    private TemplateAdapter adapter;
    /**
     * Set again from the adapter on each submit, so it always holds the rows as they stood at the
     * last button press.
     */
    private List<TemplateItem> getTempateList;
    private String templateName;
    /**
     * Backing list for the adapter; initData fills it before the adapter is built from it, so the
     * screen opens with one row.
     */
    private List<TemplateItem> templateList = new ArrayList<>();
    /**
     * Reused across submits and cleared before each build, so a retry after a validation alert
     * does not keep entries from the earlier attempt.
     */
    private List<TemplateAdd> postTemplateList = new ArrayList<>();


    /**
     * When true, the footer bind button is shown, the title changes, and the right nav button is
     * not relabelled as save.
     */
    @Extra
    boolean isRequestBind;

    /**
     * The customer extras are read only by bindTemplate, which forwards them to
     * requestBindTemplate.
     */
    @Extra
    int customerId;

    @Extra
    String customerName;

    @Extra
    String memberId;

    @AfterViews
    protected void init(){
        enableBackButton();

        // In save mode the right nav button becomes the save action. In bind mode the footer bind
        // button is the action.
        if(!isRequestBind){
            getRightButton().setText(R.string.text_save);
            initTitle(R.string.label_create_template);
        }else{
            initTitle(R.string.title_create_template);
        }

        initData();

        adapter = new TemplateAdapter(this, templateList);
        adapter.setOnAdapterChangeListener(this);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);

        // The footer is inflated without a parent because ListView.addFooterView attaches it.
        View view = (LayoutInflater.from(this)).inflate(R.layout.addfooteredit, null);
        LinearLayout layoutAddEdit = (LinearLayout) view.findViewById(R.id.layoutAddEdit);
        Button bindTemplateButton = (Button) view.findViewById(R.id.bindTemplateButton);

        // This is the only place visibility is changed, so outside bind mode the button keeps the
        // visibility set in its layout.
        if(isRequestBind){
            bindTemplateButton.setVisibility(View.VISIBLE);
        }

        bindTemplateButton.setOnClickListener(this);
        layoutAddEdit.setOnClickListener(this);
        listView.addFooterView(view);
        listView.setAdapter(adapter);
    }

    /**
     * Saves the template. With the name filled in, each row becomes TemplateAdd number i+1 with
     * type 1. Row 0 carries its absolute timestamp and an empty distance. Every later row carries
     * send time 0 and its distance code, for example "2w" for rows added by the footer. With three
     * rows, the entries are numbered 1, 2, 3.
     */
    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        List<TemplateItem> list = adapter.getList();
        templateName = templateEdit.getText().toString();

        getTempateList = adapter.getList();

        if(templateName.length() != 0){
            postTemplateList.clear();
            for(int i = 0;i< getTempateList.size(); i++){
                TemplateAdd template = new TemplateAdd();
                template.setNo(i + 1);
                // The check runs inside the loop, so the first empty row stops the whole submit
                // and nothing is sent.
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
            // Success is reported through AddFollowUpTemplateSuccessEvent and not by a return
            // value.
            followUpTask.AddFollowUpTemplate(templateName, postTemplateList);
        }else{
            UIHelper.croutonAlert(this, getString(R.string.tip_template_name_empty));
        }
    }

    /**
     * Seeds the single blank row the screen starts with. Unlike footer rows, it gets no distance
     * code, which row 0 does not use.
     */
    private void initData() {
        TemplateItem item = new TemplateItem();
        item.setTemplateContent("");
        item.setDistanceTime("");
        templateList.add(item);
    }

    /**
     * Adapter callback after a row is removed. The removal happens inside the adapter, and this
     * only redraws.
     */
    @Override
    public void listRemove(int currentItem) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes clicks from the two footer views by id.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bindTemplateButton){
            bindTemplate();
        }else if(v.getId() == R.id.layoutAddEdit ){
            addTemplateItem();
        }
    }

    /**
     * Binds the unsaved template to the customer. Row 0 is read, so the list is expected to hold
     * at least one row, which initData supplies at start.
     */
    private void bindTemplate(){
        List<TemplateItem> list = adapter.getList();

        templateName = templateEdit.getText().toString();
        getTempateList = adapter.getList();

        if(templateName.length() == 0){
            UIHelper.croutonAlert(this, getString(R.string.tip_template_name_empty));
        }else{
            // the first item's send time (in seconds) must not lie in the past
            Long time = System.currentTimeMillis()/1000;
            // Example: now = 1000 s. A timestamp of 1200 gives -200 and passes, 1000 gives 0 and
            // passes, and 900 gives 100 and shows the invalid-time alert.
            if(( time - getTempateList.get(0).getTimeStamp()) <= 0){
                postTemplateList.clear();
                for(int i = 0;i< getTempateList.size(); i++){
                    TemplateAdd template = new TemplateAdd();
                    template.setNo(i + 1);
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
                // Passes an empty template id, whereas the edit screen passes its own templateId
                // here.
                followUpTask.requestBindTemplate(customerId, customerName, memberId, "", templateName, postTemplateList);
            }else{
                UIHelper.croutonAlert(this, getString(R.string.tip_template_first_time_invalid));
            }
        }
    }

    /**
     * Appends a row with send time 0, a two-week label for display and the distance code "2w" used
     * on submit, then redraws the list.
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
     * Sets RESULT_OK with no data; the manager screen then reloads its list.
     */
    public void onEventMainThread(AddFollowUpTemplateSuccessEvent event){
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_save_success));
        setResult(RESULT_OK);
    }

    /**
     * The result intent carries the server's record id and the name read by the last bindTemplate
     * call. The manager screen passes this intent on to its own caller.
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
     * Registers here and unregisters in onDestroy, so task events are received only while the
     * activity exists.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending crouton messages are cleared so none outlive the screen.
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
     * The analytics session is opened here and closed in onPause, so each visible period is
     * counted once.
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

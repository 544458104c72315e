/*
 * Lists the user's follow-up templates, opens the create or edit screen, and deletes a template
 * after a long press and a confirming dialog. isRequestBind selects between two modes. The list is
 * requested in init, after every delete, and after a successful create or edit in management mode.
 * LoadTemplateListEvent refills the grouped adapter and toggles the header text and empty state.
 * In bind mode the customer extras go to the child screens, and a successful child result is
 * passed back to this screen's caller before it finishes.
 */
package com.torlelio.doctormobile.activity.followup.n;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.TemplateListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.event.LoadTemplateListEvent;
import com.torlelio.doctormobile.event.RemoveTemplateSuccessEvent;
import com.torlelio.doctormobile.model.TemplateListItem;
import com.torlelio.doctormobile.task.background.followup.FollowUpTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_followup_template_manager)
public class FollowUpTemplateManagerActivity extends BaseListViewFragmentActivity implements ISimpleDialogListener {

    /**
     * deleteTemplateId carries the chosen id from the long press to the dialog's positive button.
     */
    private TemplateListAdapter adapter;
    private  List<TemplateListItem> templateList;
    private String deleteTemplateId;

    @ViewById
    protected TextView tvTemplateInfo;
    @ViewById
    TextView tvCreateTemplateInfo;
    @ViewById
    TextView tvEmptyTip;

    @Bean
    FollowUpTask followUpTask;

    @Extra
    boolean isRequestBind;

    @Extra
    int customerId;

    @Extra
    String customerName;

    @Extra
    String memberId;

    /**
     * Loading more and pull-to-refresh are turned off, so the list changes only through task
     * events.
     */
    @Override
    @AfterViews
    protected void init(){
        super.init();
        enableBackButton();
        if(isRequestBind){
            initTitle(R.string.title_follow_up_manager);
            tvCreateTemplateInfo.setText(getString(R.string.label_create_follow_up));
        }else{
            initTitle(R.string.title_follow_up_template_manager);
            tvCreateTemplateInfo.setText(getString(R.string.label_create_template));
        }
        adapter = new TemplateListAdapter(this);
        listView.getListView().setLoadMoreEnabled(false);
        listView.getListView().setRefreshEnabled(false);
        listView.getListView().setDividerHeight(0);
        listView.getListView().setAdapter(adapter);

        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are offset by the list header
                Object item = adapter.getItem(position - 1);
                // Only TemplateListItem entries open the editor; any other object at that position
                // is ignored.
                if(item instanceof TemplateListItem){
                    TemplateListItem template = (TemplateListItem)item;
                    // Request code 10028 is matched by onEditTemplateResult.
                    EditFollowUpTemplateActivity_.intent(FollowUpTemplateManagerActivity.this)
                            .isRequestBind(isRequestBind)
                            .customerId(customerId)
                            .customerName(customerName)
                            .memberId(memberId)
                            .templateId(template.getItemId())
                            .startForResult(10028);
                }
            }
        });

        listView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-position offset as the click handler.
                Object item = adapter.getItem(position - 1);
                if(item instanceof TemplateListItem){
                    TemplateListItem template = (TemplateListItem)item;
                    showDeleteDialog(template);

                    // Returning true marks the long press as handled, so a normal click does not
                    // also fire.
                    return true;
                }
                return false;
            }
        });

        // The first load. Rows appear when LoadTemplateListEvent arrives.
        followUpTask.getFollowUpTemplateList();
    }


    @Click(R.id.layoutCreateTemplate)
    protected void gotoCreateTemplate(){
        // Request code 10027 is matched by onCreateTemplateResult.
        CreateFollowUpTemplateActivity_.intent(this)
                .isRequestBind(isRequestBind)
                .customerId(customerId)
                .customerName(customerName)
                .memberId(memberId)
                .startForResult(10027);
    }

    /**
     * The id is kept in a field because the dialog callback receives only a request code.
     */
    private void showDeleteDialog(TemplateListItem template) {
        deleteTemplateId = template.getItemId();
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_follow_up_template_delete_check)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel)
                .show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Deletes the template picked at the last long press. Success triggers a reload through
        // RemoveTemplateSuccessEvent.
        followUpTask.removeTemplate(deleteTemplateId);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Canceled or failed results are ignored. In bind mode the child's intent, which after a bind
     * holds record_id and template_name, is passed back unchanged.
     */
    @OnActivityResult(10027)
    protected void onCreateTemplateResult(int resultCode, Intent data){
        if(resultCode == RESULT_OK){
            if(isRequestBind){
                setResult(RESULT_OK,data);
                finish();
            }else{
                followUpTask.getFollowUpTemplateList();
            }
        }
    }

    /**
     * Same handling as for a created template, for results from the edit screen.
     */
    @OnActivityResult(10028)
    protected void onEditTemplateResult(int resultCode, Intent data){
        if(resultCode == RESULT_OK){
            if(isRequestBind){
                setResult(RESULT_OK,data);
                finish();
            }else{
                followUpTask.getFollowUpTemplateList();
            }
        }
    }

    /**
     * Replaces all rows with one group under an empty title. The info text shows only when at
     * least one template exists.
     */
    public void onEventMainThread(LoadTemplateListEvent event){
        templateList = event.getTemplateList();
        adapter.clear();
        adapter.addGroup("", templateList);
        adapter.setLoadingMore(false);
        if(templateList.size() > 0){
            tvTemplateInfo.setVisibility(View.VISIBLE);
        }else{
            tvTemplateInfo.setVisibility(View.GONE);
        }
        updateListView(false);

        // The empty status follows the list view's own adapter count after updateListView.
        // Otherwise the empty tip is hidden.
        if(listView.getListView().getAdapter().getCount() == 0){
            listView.setStatus(CommonListView.ListStatus.EMPTY,"");
        }else{
            tvEmptyTip.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads rather than removing the row locally, so the list matches the server.
     */
    public void onEventMainThread(RemoveTemplateSuccessEvent event){
        followUpTask.getFollowUpTemplateList();
    }

    /**
     * EventBus registration spans onCreate to onDestroy and covers the list and delete events.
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
     * Paired with onPause for analytics session counting.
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

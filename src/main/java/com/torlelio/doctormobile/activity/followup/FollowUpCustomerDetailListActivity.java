/*
 * Shows one customer's follow-up items, adding pages as the user scrolls, and lets unsent items be
 * edited or deleted and new ones added. loadData requests a page from LoadFollowUpListTask, using
 * the planTime of the last received item as the cursor. updateCustomerDetailList merges the page,
 * marks item types and rebuilds the adapter. Edits and additions run in CreateFollowUpActivity and
 * come back through result codes 10020 and 10021. Deletions are confirmed in a dialog and sent to
 * the task, and updateListByDeleted drops the row recorded at long-press time.
 */
package com.torlelio.doctormobile.activity.followup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.FollowUpCustomerDetailListApdater;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.FollowUpDetail;
import com.torlelio.doctormobile.task.background.followup.LoadFollowUpListTask;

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

@EActivity(R.layout.activity_follow_up_customer_detail)
public class FollowUpCustomerDetailListActivity extends BaseListViewFragmentActivity  implements ISimpleDialogListener {

    @Bean
    LoadFollowUpListTask loadTask;

    @Extra
    protected CustomerContact contact;

    private List<FollowUpDetail> followUpList;

    /**
     * Paging cursor: 0 for the first page, otherwise the planTime of the last item received.
     */
    private long createTime;

    private FollowUpCustomerDetailListApdater adapter;

    private ImageLoaderManager imageLoaderManager;

    /**
     * Set once a sent item has been given type 2, so later pages skip the type marking.
     */
    private boolean isTypeInitialed = false;

    private static final int PAGE_SIZE = 20;

    @ViewById
    RelativeLayout layoutCustomer;

    @ViewById
    TextView tvName;

    @ViewById
    ImageView imgAvatar;

    //删除项目时候的项目
    private FollowUpDetail deleteFollowup;

    //删除项目时候的位置
    private int deletePosition;

    @AfterViews
    @Override
    protected void init() {
        super.init();
        initTitle(R.string.title_follow_up_customer_detail);
        enableBackButton();
        getRightButton().setText(R.string.text_add);

        imageLoaderManager = new ImageLoaderManager();
        String avatar = contact.getAvatar();
        // The avatar URL is made to end in 96 before display and is left alone if it already does.
        // The contact extra and its avatar must be non-null here.
        if (!avatar.endsWith("96"))
            avatar +="96";
        imageLoaderManager.displayRoundImage(this, imgAvatar, avatar, 30, true);
        tvName.setText(contact.getName());

        listView.getListView().setRefreshEnabled(true);

        adapter = new FollowUpCustomerDetailListApdater(this);
        listView.getListView().setAdapter(adapter);

        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter index is the list position minus one. Only unsent items (sendTime 0)
                // open the editor, which receives the item and contact under request 10020.
                Object object = adapter.getItem(position - 1);
                if(object instanceof FollowUpDetail){

                    //0:还未发送的才可以修改
                    FollowUpDetail item = (FollowUpDetail)object;
                    if(item.getSendTime() == 0){
                        CreateFollowUpActivity_.intent(FollowUpCustomerDetailListActivity.this)
                                .isModify(true).modifyFollowUp((FollowUpDetail) object)
                                .modifyContact(contact).startForResult(10020);
                    }
                }

            }
        });

        listView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = adapter.getItem(position - 1);
                if(object instanceof FollowUpDetail){
                    // Position and item are kept in fields because the dialog's button callback
                    // receives only a request code. Sent items return false, so the long press is
                    // not consumed.
                    deletePosition = position - 1;
                    deleteFollowup = (FollowUpDetail)object;
                    if(deleteFollowup.getSendTime() == 0){
                        showDeleteDialog();
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }

            }
        });

        loadData(false, false);
    }

    @Click(R.id.btnNavRight)
    protected void onNaviRightClick(){
        // Creates a new follow-up for this contact; a successful result reloads the list through
        // request 10021.
        CreateFollowUpActivity_.intent(this).modifyContact(contact).isParticular(true).startForResult(10021);
    }

    private void showDeleteDialog(){

        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_follow_up_delete_check)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel).show();
    }

    @Click(R.id.tvName)
    protected void onHeaderViewClick(){
    }

    @Override
    protected void loadData(boolean isRefresh, boolean isLoadMore) {
        super.loadData(isRefresh, isLoadMore);

        // Guard against overlapping requests: the flag is set here and cleared only when a page is
        // merged.
        if (adapter.isLoadingMore())
            return;
        adapter.setLoadingMore(true);

        // A fresh load resets the cursor and the type marking and empties the kept list.
        if (!isLoadMore) {
            createTime = 0;
            isTypeInitialed = false;
            if (followUpList != null)
                followUpList.clear();
        }
        loadTask.loadCustomerDetailList(contact.getCustomerId(), createTime, PAGE_SIZE);

    }

    public void updateCustomerDetailList(List<FollowUpDetail> dataList){
        if (followUpList == null) {
            followUpList = dataList;
        }
        else {
            followUpList.addAll(dataList);
        }
        // Marks the first item type 1 if it is unsent, marks the first sent item type 2, then
        // stops. E.g. sendTimes [0, 0, 5, 7] give item 0 type 1 and item 2 type 2; if the first
        // item is sent, it alone gets type 2. Until a sent item has been seen, each new page
        // reruns the scan from index 0.
        if(!isTypeInitialed){
            for(int i=0; i<followUpList.size(); i++){
                FollowUpDetail model = followUpList.get(i);
                if(i == 0 && model.getSendTime() != 0 ){
                    model.setItemType(2);
                    isTypeInitialed = true;
                    break;
                }else if(i == 0 && model.getSendTime() == 0){
                    model.setItemType(1);
                }else {
                    if (model.getSendTime() != 0) {
                        model.setItemType(2);
                        isTypeInitialed = true;
                        break;
                    }
                }
            }
        }

        adapter.clear();
        adapter.addGroup("", followUpList);
        adapter.setLoadingMore(false);

        // An empty page leaves the cursor unchanged.
        if(dataList.size() > 0)
            createTime = dataList.get(dataList.size() - 1).getPlanTime();

        // Fewer than PAGE_SIZE rows means there are no more pages to load.
        updateListView(dataList.size() >= PAGE_SIZE);

    }

    public void updateListByDeleted(){
        // Relies on deletePosition still pointing at the long-pressed item in followUpList.
        followUpList.remove(deletePosition);
        adapter.clear();
        adapter.addGroup("", followUpList);
        adapter.notifyDataSetChanged();

        // Removing the first item reloads from scratch, so the type marking, which depends on the
        // first item, is recomputed.
        if(deletePosition == 0)
            loadData(false,false);

    }

    //修改随访记录
    @OnActivityResult(10020)
    protected void modifyFollowUpResult(int resultCode,  Intent data){
        if(resultCode == RESULT_OK){

            // The returned item is matched by itemId. Only its plan time, recheck time, text,
            // image and audio are copied onto the kept item, which stays in place.
            FollowUpDetail item = (FollowUpDetail)data.getSerializableExtra("modify_item");

            for(int i=0; i<followUpList.size(); i++){
                FollowUpDetail originItem = followUpList.get(i);
                if(originItem.getItemId().equals(item.getItemId())){
                    originItem.setPlanTime(item.getPlanTime());
                    originItem.setRecheckTime(item.getRecheckTime());
                    originItem.setText(item.getText());
                    originItem.setImageUrl(item.getImageUrl());
                    originItem.setAudioUrl(item.getAudioUrl());
                    break;
                }
            }

            adapter.clear();
            adapter.addGroup("", followUpList);
            adapter.notifyDataSetChanged();
        }
    }

    //添加随访结果
    @OnActivityResult(10021)
    protected void createFollowUpResult(int resultCode,  Intent data){
        if(resultCode == RESULT_OK){

            loadData(false, false);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Deletes the item stored by the long press; the list itself is updated separately in
        // updateListByDeleted.
        loadTask.deleteFollowUp(deleteFollowup.getId());
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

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

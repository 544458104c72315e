/*
 * Shows a paged list of follow-up history records, each linked to its customer contact. Tapping a
 * record opens a detail screen, and the title's right button opens a create screen. loadData
 * resets or extends a createTime cursor and asks the load task for PAGE_SIZE records.
 * updateHistoryList merges each delivered page into historyList, rebuilds the adapter's single
 * group and advances the cursor. The adapter's loading-more flag is shared state that keeps a
 * second request from starting until a page has arrived.
 */
package com.torlelio.doctormobile.activity.followup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.FollowUpHistoryListAdapter;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.model.FollowUpHistory;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.task.background.followup.LoadFollowUpListTask;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

/**
 * 随访历史列表
 */
@EActivity(R.layout.activity_follow_up_module_list)
public class FollowUpHistoryListActivity extends BaseListViewFragmentActivity{
    /**
     * Page length sent with each request. A page with at least this many items is taken as a sign
     * that more may follow.
     */
    private static final int PAGE_SIZE=20;
    @Bean
    CustomerService customerService;
    @Bean
    LoadFollowUpListTask loadTask;
    private FollowUpHistoryListAdapter adapter;
    /**
     * Cursor for the next request. It is 0 for the first page, and afterwards holds the create
     * time of the last item received.
     */
    private long createTime;
    private List<FollowUpHistory>historyList;//列表

    @AfterViews
    protected void init(){
        super.init();
        initTitle(R.string.title_follow_up_history);
        enableBackButton();
        getRightButton().setText(R.string.title_create_follow_up);
        adapter=new FollowUpHistoryListAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setDividerHeight(1);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                Object obj=adapter.getItem(position-1);//去除头部的位置
                if(obj instanceof FollowUpHistory){
                    FollowUpHistory contact=(FollowUpHistory)obj;
                    FollowUpCustomerDetailListActivity_.intent(FollowUpHistoryListActivity.this)
                            .contact(contact.getContact())
                            .start();
                }
            }
        });

        // Initial load. It runs after the adapter exists, because loadData reads the adapter's
        // loading flag.
        loadData(false, false);
    }
    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        // Request code 10021 must match the one on createFollowUpResult so that a successful
        // create triggers a reload.
        CreateFollowUpActivity_.intent(this).startForResult(10021);
    }

    @Override
    protected void loadData(boolean isRefresh, boolean isLoadMore) {
        super.loadData(isRefresh, isLoadMore);
        // Only one request runs at a time: the flag is set here and cleared in updateHistoryList,
        // so calls made while a page is pending do nothing.
        if (!adapter.isLoadingMore()){
            adapter.setLoadingMore(true);
            // A fresh load or refresh restarts from cursor 0 and empties the accumulated list, so
            // the first page replaces the old items instead of being appended.
            if(!isLoadMore){
                createTime=0;
                if(historyList!=null){
                    historyList.clear();
                }
            }
            loadTask.loadHistoryList(createTime,PAGE_SIZE);
        }
    }
    public void updateHistoryList(List<FollowUpHistory> list) {
        for(int i=0;i<list.size();i++){

            FollowUpHistory item = list.get(i);
            // Attaches the customer contact looked up by customer id, which the item click later
            // passes to the detail screen.
            CustomerContact contact=customerService.findCustomerContact(item.getCustomerId());
            item.setContact(contact);
        }
        if (historyList == null) {
            historyList = list;
        } else {
            historyList.addAll(list);
        }
        // The adapter is cleared and given the whole accumulated list, not only the new page, so
        // it always mirrors historyList.
        adapter.clear();
        adapter.addGroup("", historyList);
        adapter.setLoadingMore(false);
        // The next cursor is this page's last item's time; a full page allows load-more.
        if (list.size() > 0)
            createTime = list.get(list.size() - 1).getCreateTime();
        updateListView(list.size() >= PAGE_SIZE);
    }
    @OnActivityResult(10021)
    protected void createFollowUpResult(int resultCode,Intent data){
        if(resultCode==RESULT_OK){
            // Reloads from the first page so that the newly created record appears.
            loadData(false, false);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

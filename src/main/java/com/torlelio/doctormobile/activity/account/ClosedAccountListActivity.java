/*
 * Pages through closed account periods ten at a time. loadData asks the background task for a
 * page, and the result comes back through updateChatList. That method appends the page to the
 * accumulated list, rebuilds the adapter and advances the page counter. The adapter's loading-more
 * flag blocks overlapping requests and is cleared only when a page arrives. Tapping a period opens
 * its detail screen with that period's date.
 */
package com.torlelio.doctormobile.activity.account;

import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.AccountClosedEntryListAdapter;
import com.torlelio.doctormobile.model.AccountInfo;
import com.torlelio.doctormobile.service.http.AccountService;
import com.torlelio.doctormobile.task.background.account.ClosedAccountTask;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_closed_account_list)
public class ClosedAccountListActivity extends BaseListViewFragmentActivity {
    private static final int PAGE_SIZE = 10;
    private int page;

    @Bean
    protected AccountService httpAccountService;

    @Bean
    protected ClosedAccountTask task;

    private AccountClosedEntryListAdapter adapter;

    private List<AccountInfo> accountInfoList;

    @Override
    @AfterViews
    protected void init() {
        super.init();
        initTitle(R.string.title_closed_account);
        enableBackButton();
        adapter = new AccountClosedEntryListAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list position is shifted down by one before the adapter item is looked up.
                // Only AccountInfo items open the detail screen.
                Object item = adapter.getItem(position - 1);
                if(item instanceof AccountInfo){
                    AccountInfo accountInfo = (AccountInfo) item;
                    ClosedAccountDetailActivity_.intent(ClosedAccountListActivity.this)
                            .queryDate(accountInfo.getDateline().getTime())
                            .start();
                }
            }
        });
        loadData(false, false);
    }

    @Override
    protected void loadData(boolean pullDown, boolean manual) {
        super.loadData(pullDown, manual);
        // While a request is in flight, further calls return early. The flag stays set until
        // updateChatList clears it.
        if (adapter.isLoadingMore()) {
            return;
        }
        adapter.setLoadingMore(true);
        // A load with manual false restarts at page 1 and drops the accumulated periods. A manual
        // load keeps them and asks for the current page counter, which points at the next page.
        if (!manual) {
            page = 1;
            if(accountInfoList != null){
                accountInfoList.clear();
            }
        }
        task.loadAccountList(page, PAGE_SIZE);
    }

    public void updateChatList(List<AccountInfo> accountInfoList) {
        // page advances only after a response arrives, so after the first page it becomes 2 and
        // the next manual load asks for page 2.
        page++;
        if(this.accountInfoList == null){
            // The first page's list object becomes the accumulator, and later pages are appended
            // to it.
            this.accountInfoList = accountInfoList;
        }else{
            this.accountInfoList.addAll(accountInfoList);
        }
        // The adapter is cleared and refilled with the whole accumulated list, so earlier pages
        // are not added twice.
        adapter.clear();
        adapter.addGroup("",this.accountInfoList);
        adapter.setLoadingMore(false);
        // The parameter shadows the field, so this is the size of the page just received. A full
        // page of 10 suggests more may follow; a page of 7 means the end was reached.
        updateListView(accountInfoList.size() >= PAGE_SIZE);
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

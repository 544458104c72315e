/*
 * Lists open account entries grouped by month. loadData asks the background task for the entries,
 * and updateEntryList receives them. It inserts a summary header row before the first entry of
 * each month and adds each entry's price to that header. monthItemMap maps a "yyyyMM" key to the
 * index of its header in entryList, and sumItemMap holds the reverse mapping. Both maps must be
 * cleared together with entryList; otherwise stale indexes would point at the wrong rows.
 */
package com.torlelio.doctormobile.activity.account;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.AccountEntryListNewAdapter;
import com.torlelio.doctormobile.model.AccountEntry;
import com.torlelio.doctormobile.task.background.account.OpenAccountTask;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_open_account_list)
public class OpenAccountListActivity extends BaseListViewFragmentActivity {

    @Bean
    protected OpenAccountTask task;

    private AccountEntryListNewAdapter adapter;

    private List<AccountEntry> entryList;

    /**
     * Maps a month key to the index of that month's header row in entryList.
     */
    Map<String, Integer> monthItemMap;

    /**
     * Maps a header row's index in entryList back to its month key.
     */
    Map<Integer, String> sumItemMap;

    @Override
    @AfterViews
    protected void init() {
        super.init();

        initTitle(R.string.title_open_account);
        enableBackButton();
        monthItemMap = new HashMap<String, Integer>();
        sumItemMap = new HashMap<Integer, String>();
        adapter = new AccountEntryListNewAdapter(this, 1);
        this.listView.getListView().setAdapter(adapter);
        loadData(false, false);
    }

    public void updateEntryList(List<AccountEntry> entryList) {
        if (this.entryList == null) {
            this.entryList = new ArrayList<>();
        }
        for (AccountEntry entry : entryList) {
            // Entries from the same calendar month share one key, so each month gets exactly one
            // header.
            String strDate = DateDisplay.formatDate2String(entry.getDateline(), "yyyyMM");

            // insert a month header before the first entry of each month
            if (!this.monthItemMap.containsKey(strDate)) {
                // The header's index is recorded before it is appended, so it equals the current
                // list size.
                this.monthItemMap.put(strDate, this.entryList.size());
                this.sumItemMap.put(this.entryList.size(), strDate);
                this.entryList.add(createHeaderEntry(entry.getDateline()));
            }

            this.entryList.add(entry);
            // The header is found through the map rather than by position, so entries of a month
            // that arrive later still add to its header. For example, prices 30 and 20 in one
            // month leave that header at 50.
            AccountEntry header = this.entryList.get(this.monthItemMap.get(strDate));
            header.setPrice(header.getPrice() + entry.getPrice());
        }

        adapter.clear();
        adapter.addGroup("", this.entryList);
        adapter.setLoadingMore(false);
        // Passes false because there is no paging here; listOpenAccountEntry takes no page
        // arguments.
        updateListView(false);
    }

    @Override
    protected void loadData(boolean pullDown, boolean manual) {
        super.loadData(pullDown, manual);
        // While a request is in flight, further calls return early until updateEntryList clears
        // the flag.
        if (adapter.isLoadingMore()) {
            return;
        }
        adapter.setLoadingMore(true);

        // A load with manual false drops the grouped rows and both maps so the headers are rebuilt
        // from scratch. A manual load keeps them, so the next response is merged into the existing
        // months.
        if (!manual && entryList != null) {
            entryList.clear();
            monthItemMap.clear();
            sumItemMap.clear();
        }

        task.listOpenAccountEntry();
    }

    /**
     * Header rows start with a date, the summary flag and no price; updateEntryList adds each
     * entry's price to its month's header.
     */
    private AccountEntry createHeaderEntry(Date date) {
        AccountEntry headerEntry = new AccountEntry();
        headerEntry.setDateline(date);
        headerEntry.setSummery(true);
        return headerEntry;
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

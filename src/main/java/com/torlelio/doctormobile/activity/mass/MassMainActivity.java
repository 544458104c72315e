/*
 * Shows a paged list of mass messages and lets the user open one or create a new one. loadData
 * asks MassTask for one page of up to 20 items, starting after a createTime cursor. The page comes
 * back as a GetMassListEvent through EventBus, and updateMassList merges it into the shown list
 * and advances the cursor. The activity is registered with EventBus from onCreate to onDestroy, so
 * results only reach it while it exists. Returning from the create screen with an OK result
 * reloads the list from the first page.
 */
package com.torlelio.doctormobile.activity.mass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.MassListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.event.GetMassListEvent;
import com.torlelio.doctormobile.model.MassDetail;
import com.torlelio.doctormobile.task.background.mass.MassTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

@EActivity(R.layout.activity_mass_main)
public class MassMainActivity extends BaseListViewFragmentActivity {
    private static final int PAGE_SIZE = 20;

    private MassListAdapter adapter;

    /**
     * Paging cursor: the create time of the last item received, or 0 to ask for the first page; it
     * is sent as the start point of each request.
     */
    private long createTime;

    /**
     * All items loaded so far; null until the first page arrives, then that first page's list
     * becomes this list and later pages are appended to it.
     */
    private List<MassDetail> massList;

    @Bean
    protected MassTask massTask;

    @Override
    @AfterViews
    protected void init() {
        super.init();

        enableBackButton();
        initTitle(R.string.title_mass);

        adapter = new MassListAdapter(this);

        listView.getListView().setAdapter(adapter);
        listView.getListView().setRefreshEnabled(true);

        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                Object object = adapter.getItem(position - 1);
                // Only MassDetail entries open the detail screen; any other object the adapter
                // returns at that position is ignored.
                if (object instanceof MassDetail) {
                    MassDetail massDetail = (MassDetail) object;
                    MassDetailActivity_.intent(MassMainActivity.this).messageId(massDetail.getId()).start();
                }
            }
        });

        loadData(false, false);
    }

    @Click(R.id.btnCreateMass)
    protected void openCreateMass() {
        CreateMassActivity_.intent(this).startForResult(10025);
    }

    @Override
    protected void loadData(boolean isRefresh, boolean isLoadMore) {
        super.loadData(isRefresh, isLoadMore);

        // The adapter's loading flag works as a lock: further requests are dropped until
        // updateMassList clears it when a page arrives.
        if (adapter.isLoadingMore()) {
            return;
        }

        adapter.setLoadingMore(true);

        // A fresh load or refresh restarts from cursor 0 and empties the accumulated list, while
        // load-more keeps both and continues after the last item.
        if (!isLoadMore) {
            createTime = 0;
            if (massList != null) {
                massList.clear();
            }
        }

        massTask.getMassList(createTime, PAGE_SIZE);
    }

    private void updateMassList(List<MassDetail> list) {
        if (massList == null) {
            massList = list;
        } else {
            massList.addAll(list);
        }

        // The adapter is rebuilt from the whole accumulated list as a single group with an empty
        // title, not just fed the new page.
        adapter.clear();
        adapter.addGroup("", massList);
        adapter.setLoadingMore(false);

        // For example, if a page's last item has create time T, the next load-more calls
        // getMassList(T, 20); an empty page leaves the cursor unchanged.
        if (list.size() > 0) {
            createTime = list.get(list.size() - 1).getCreateTime();
        }

        // A full page of 20 passes true, since more items may follow; a page of 7 passes false.
        updateListView(list.size() >= PAGE_SIZE);

        if (listView.getListView().getAdapter().getCount() == 0) {
            listView.setStatus(CommonListView.ListStatus.IDLE);
        }
    }

    public void onEventMainThread(GetMassListEvent event) {
        updateMassList(event.getMassList());
    }

    /**
     * Request code 10025 matches the one used in openCreateMass.
     */
    @OnActivityResult(10025)
    protected void onCreateMassresult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadData(false, false);
        }
    }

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

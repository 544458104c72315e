/*
 * Lets a fragment activity show a refreshable list whose three triggers (retry, pull-to-refresh
 * and load-more) all call the single loadData(refresh, loadMore) hook. A subclass calls init to
 * build the list, overrides loadData to fetch rows, and calls updateListView when results arrive.
 * That call stops the list's progress indicators and shows either the rows or an empty tip. The
 * base loadData only resets list state for requests that are not load-more.
 */
package com.torlelio.doctormobile.activity.base;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.custom.view.CommonRefreshableListView;
import com.torlelio.doctormobile.custom.view.RefreshableListView;

public class BaseListViewFragmentActivity extends BaseFragmentActivity {
    /**
     * Created by init and dereferenced by every other method here, so init must run before
     * loadData or updateListView.
     */
    protected CommonRefreshableListView listView;

    // 初始化列表
    protected void init() {

        listView = new CommonRefreshableListView(this,
                new CommonListView.OnRetryLoadingListListener() {
                    @Override
                    public void retryLoadingList() {
                        // A retry is treated as a fresh first-page load: neither refresh nor
                        // load-more.
                        loadData(false, false);
                    }
                }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true, false);
            }

            @Override
            public void onLoadMore() {
                loadData(false, true);
            }
        });
        // Refresh starts disabled, so until a subclass turns it on, only load-more and retry reach
        // loadData.
        listView.getListView().setLoadMoreEnabled(true);
        listView.getListView().setRefreshEnabled(false);
        listView.getListView().setDividerHeight(0);
    }

    protected void loadData(boolean refresh, boolean loadMore) {
        // A first load or refresh re-enables load-more and clears the status to NOTHING. A
        // load-more request leaves the status alone so the rows already shown stay visible.
        if (false==loadMore) {
            listView.getListView().setLoadMoreEnabled(true);
            listView.setStatus(CommonListView.ListStatus.NOTHING);
        }
    }

    /**
     * Both complete calls run because the caller may be ending either a refresh or a load-more.
     * The status follows the adapter's row count: 0 rows gives EMPTY with the no-content tip, any
     * more gives IDLE. The adapter must already be set.
     */
    protected void updateListView(boolean hasMore){
        listView.getListView().setLoadMoreEnabled(hasMore);
        listView.getListView().onRefreshComplete();
        listView.getListView().onLoadMoreComplete();
        listView.getListView().requestLayout();
        if (listView.getListView().getAdapter().getCount() > 0) {
            listView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            listView.setStatus(CommonListView.ListStatus.EMPTY,
                    R.string.tip_xlistview_no_content);
        }
    }
}

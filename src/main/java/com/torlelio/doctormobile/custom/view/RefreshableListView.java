package com.torlelio.doctormobile.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.component.refreshview.OnRefresh;
import com.torlelio.doctormobile.activity.component.refreshview.RefreshListView;

/**
 * Pull-to-refresh list with a load-more footer. The pull header and its touch handling are those
 * of RefreshListView; this class adds the footer, switches for both, and one listener for both.
 * The header is always row 0 (adapter item i is list position i + 1) and the footer is the last
 * row; getAdapter() leaves both out.
 *
 * Load-more starts when the user scrolls to the footer or taps it, while load-more is enabled and
 * no load-more is running; the owner ends it with onLoadMoreComplete. A pull ends with
 * onRefreshComplete.
 */
public class RefreshableListView extends RefreshListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener onRefreshListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = false;
    private boolean loadingMore = false;
    private int scrollState = SCROLL_STATE_IDLE;

    private View footerContent;
    private View footerProgress;
    private TextView footerText;

    public RefreshableListView(Context context) {
        super(context);
        initFooter(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    private void initFooter(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.view_refreshable_list_footer, this, false);
        footerContent = footer.findViewById(R.id.refreshableFooterContent);
        footerProgress = footer.findViewById(R.id.refreshableFooterProgress);
        footerText = (TextView) footer.findViewById(R.id.refreshableFooterText);
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        showFooter();

        setOnRefresh(new OnRefresh() {
            @Override
            public void OnRefreshListen() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
        setOnScrollListener(this);
    }

    /**
     * RefreshListView adds its header with this call; the header is made a row that cannot be
     * clicked, so item clicks only ever report adapter rows.
     */
    @Override
    public void addHeaderView(View v) {
        addHeaderView(v, null, false);
    }

    /**
     * The adapter given to setAdapter, without the header and footer rows: its count is the
     * number of data rows, and getItemAtPosition(position - 1) is the row at list position
     * position, as the callers read it.
     */
    @Override
    public ListAdapter getAdapter() {
        ListAdapter adapter = super.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * While refresh is disabled the header cannot be pulled open, so no refresh can start; it can
     * still close.
     */
    @Override
    public void setHeadViewHeight(float value) {
        if (refreshEnabled || value < 0) {
            super.setHeadViewHeight(value);
        }
    }

    /**
     * Shows or hides the footer. A disabled list never asks for more.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        showFooter();
    }

    public void onRefreshComplete() {
        endRefresh();
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        showFooter();
    }

    private void showFooter() {
        // The footer row keeps its place in the list and shrinks to nothing when its content is
        // gone.
        footerContent.setVisibility(loadMoreEnabled ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        footerText.setText(loadingMore ? R.string.view_refreshable_loading : R.string.view_refreshable_load_more);
    }

    private void startLoadMore() {
        if (loadMoreEnabled && !loadingMore && onRefreshListener != null) {
            loadingMore = true;
            showFooter();
            onRefreshListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user counts: onScroll also runs on every layout, when a short list
        // shows its footer without anyone asking for more.
        if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}

/*
 * Does the same list and empty-panel switching as CommonListView, but around a pull-to-refresh
 * list, and reuses that class's ListStatus and retry listener types. Constructors take an activity
 * or a root view, look up the same fixed ids, and can attach a refresh listener to the list.
 * setStatus then shows the list, the empty panel, or neither. The stored status can be read
 * through getStatus, and the empty panel's click handler calls retryLoadingList only while it is
 * ERROR.
 */
package com.torlelio.doctormobile.custom.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.custom.view.CommonListView.ListStatus;
import com.torlelio.doctormobile.custom.view.CommonListView.OnRetryLoadingListListener;

public class CommonRefreshableListView {

	private RefreshableListView listView;
	private View emptyView;
	private ProgressBar progressBar;
	private TextView tipView;
	/**
	 * Set only through setStatus.
	 */
	private ListStatus status = ListStatus.IDLE;
	private OnRetryLoadingListListener listener;

	public CommonRefreshableListView(Activity context,
			OnRetryLoadingListListener listener) {
		// Delegates with a null refresh listener, which goes straight to setOnRefreshListener.
		this(context, listener, null);
	}

	public CommonRefreshableListView(Activity context,
			OnRetryLoadingListListener listener,
			RefreshableListView.OnRefreshListener refreshListener) {
		this.listView = (RefreshableListView) context
				.findViewById(R.id.list_view);
		// The refresh listener is only handed to the list; nothing else in this class calls it.
		this.listView.setOnRefreshListener(refreshListener);
		this.emptyView = context.findViewById(R.id.empty_view);
		this.progressBar = (ProgressBar) context
				.findViewById(R.id.loading_progress);
		this.tipView = (TextView) context.findViewById(R.id.loading_tip);
		this.listener = listener;
		this.emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the empty panel in EMPTY or LOADING does nothing; only the error state
				// makes it act as a retry button.
				if ((status == ListStatus.ERROR) && (listener != null))
					listener.retryLoadingList();
			}
		});
	}

	public CommonRefreshableListView(View rootView,
			OnRetryLoadingListListener listener) {
		this(rootView, listener, null);
	}

	public CommonRefreshableListView(View rootView,
			OnRetryLoadingListListener listener,
			RefreshableListView.OnRefreshListener refreshListener) {
		this.listView = ((RefreshableListView) rootView
				.findViewById(R.id.list_view));
		this.listView.setOnRefreshListener(refreshListener);
		this.emptyView = rootView.findViewById(R.id.empty_view);
		this.progressBar = ((ProgressBar) rootView
				.findViewById(R.id.loading_progress));
		this.tipView = ((TextView) rootView.findViewById(R.id.loading_tip));
		this.listener = listener;
		this.emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((status == ListStatus.ERROR) && (listener != null))
					listener.retryLoadingList();
			}
		});
	}

	/**
	 * Returns the last status passed to setStatus, or IDLE if setStatus was never called.
	 */
	public ListStatus getStatus() {
		return this.status;
	}

	public void setStatus(ListStatus status, int txtResId) {
		// The string is looked up through the list's context, so txtResId must be a string
		// resource.
		setStatus(status, this.listView.getContext().getString(txtResId));
	}

	public void setStatus(ListStatus status) {
		// The null tip empties the tip text for EMPTY, LOADING, ERROR and REFRESH.
		setStatus(status, null);
	}

	public void setStatus(ListStatus status, String loadingTip) {
		this.status = status;

		// IDLE and NOTHING don't touch the progress bar or the tip, so both keep what the previous
		// state set.
		if (status == ListStatus.IDLE) {
			this.listView.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);
		} else if (status == ListStatus.EMPTY) {
			this.listView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.tipView.setText(loadingTip);
		} else if (status == ListStatus.LOADING) {
			this.listView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.tipView.setText(loadingTip);
		} else if (status == ListStatus.ERROR) {
			this.listView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.tipView.setText(loadingTip);
		} else if (status == ListStatus.REFRESH) {
			this.listView.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.tipView.setText(loadingTip);
		} else if (status == ListStatus.NOTHING) {
			this.listView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);
		}
	}

	public RefreshableListView getListView() {
		return this.listView;
	}
}

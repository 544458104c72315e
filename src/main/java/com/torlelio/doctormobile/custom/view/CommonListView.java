/*
 * Wraps a list view and an empty-state panel, both found by fixed ids, and shows one, the other,
 * or neither according to a ListStatus. Build it from an activity or a root view once the layout
 * is inflated, then call setStatus as loading starts, fails or finishes. The last status set is
 * kept so that a tap on the empty panel calls the retry listener, but only while the status is
 * ERROR.
 */
package com.torlelio.doctormobile.custom.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlelio.doctormobile.R;

public class CommonListView {

	public enum ListStatus {
		IDLE, // 正常状态
		LOADING, // 正在获取数据
		ERROR, // 获取失败
		EMPTY, // 空列表
		REFRESH, // 列表刷新
		NOTHING // 空列表且无提示
	}

	private IndexableListView listView;
	private View emptyView;
	private ProgressBar progressBar;
	private TextView tipView;
	/**
	 * Starts as IDLE, so taps on the empty panel do nothing until setStatus is called with ERROR.
	 */
	private ListStatus status = ListStatus.IDLE;
	private OnRetryLoadingListListener listener;

	public CommonListView(Activity context,
			OnRetryLoadingListListener listener) {
		listView = (IndexableListView) context.findViewById(R.id.list_view);
		listView.setIndexableEnabled(false);
		emptyView = context.findViewById(R.id.empty_view);
		progressBar = (ProgressBar) context.findViewById(R.id.loading_progress);
		tipView = (TextView) context.findViewById(R.id.loading_tip);
		this.listener = listener;
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler reads the status field at tap time, not at construction, so each
				// later setStatus call turns retry on or off.
				if (status == ListStatus.ERROR && listener != null) {
					listener.retryLoadingList();
				}
			}
		});
	}

	public CommonListView(View rootView, OnRetryLoadingListListener listener) {
		listView = (IndexableListView) rootView.findViewById(R.id.list_view);
		listView.setIndexableEnabled(false);
		emptyView = rootView.findViewById(R.id.empty_view);
		progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
		tipView = (TextView) rootView.findViewById(R.id.loading_tip);
		this.listener = listener;
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status == ListStatus.ERROR && listener != null) {
					listener.retryLoadingList();
				}
			}
		});
	}

	/**
	 * 设置状态并显示资源中的提示文本
	 * 
	 * @param status
	 *            列表状态
	 */
	public void setStatus(ListStatus status, int txtResId) {
		// The text is resolved through the list's context, so txtResId must name a string
		// resource.
		setStatus(status, listView.getContext().getString(txtResId));
	}

	/**
	 * 设置状态为不显示提示文本
	 * 
	 * @param status
	 *            列表状态
	 */
	public void setStatus(ListStatus status) {
		// A null tip given to TextView.setText clears any earlier text in the states that show the
		// tip.
		setStatus(status, null);
	}

	/**
	 * Toggles only the list and the empty panel and leaves the stored status alone, so a later
	 * setStatus call may show them again.
	 */
	public void setVisibility(boolean visibility) {
		if (visibility) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置列表状态
	 * 
	 * @param status
	 *            列表状态
	 * @param loadingTip
	 *            加载文本提示
	 */
	public void setStatus(ListStatus status, String loadingTip) {
		this.status = status;
		// IDLE and NOTHING leave the progress bar and tip text as they were; those stay unseen
		// only because the empty panel is gone.
		if (status == ListStatus.IDLE) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else if (status == ListStatus.EMPTY) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipView.setText(loadingTip);
		} else if (status == ListStatus.LOADING) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tipView.setText(loadingTip);
		} else if (status == ListStatus.ERROR) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipView.setText(loadingTip);
		} else if (status == ListStatus.NOTHING) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else if (status == ListStatus.REFRESH) {
			// REFRESH keeps the current rows visible while a reload runs, unlike LOADING, which
			// swaps them for the empty panel.
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipView.setText(loadingTip);
		}
	}

	public IndexableListView getListView() {
		return listView;
	}

	public interface OnRetryLoadingListListener {
		public void retryLoadingList();
	}

}

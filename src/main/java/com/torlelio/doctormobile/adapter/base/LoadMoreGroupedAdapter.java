/*
 * Adds hasMore and isLoadingMore flags to the grouped adapter, and clear() resets both. Rows whose
 * item is null or the shared EmptyObject get an empty-view layout. Footer rows stay enabled here,
 * and title views are filled by treating the title layout's root as the TextView.
 */
package com.torlelio.doctormobile.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;

public abstract class LoadMoreGroupedAdapter<T> extends GroupedAdapter<T> {

	public static class RefreshingObject{}
	public static class EmptyObject{}

	/**
	 * One shared sentinel instance, matched by identity in getView.
	 */
	private static EmptyObject emptyObject = new EmptyObject();

	private boolean hasMore = false;
	private boolean isLoadingMore = false;
	
	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isLoadingMore() {
		return isLoadingMore;
	}

	public void setLoadingMore(boolean isLoadingMore) {
		this.isLoadingMore = isLoadingMore;
	}

	public LoadMoreGroupedAdapter(Context context) {
		super(context);
	}

	@Override
	public void clear() {
		hasMore = false;
		isLoadingMore = false;
		super.clear();
	}

	@Override
	public boolean isEnabled(int position) {
		return !items.isTitle(position);
	}

	@Override
	public int getCount() {
		return items.getCount();
	}

	@Override
	public Object getItem(int position) {
		return items.getItem(position);
	}
	
	@Override
	public void setItem(int position, Object obj){
		items.setItem(position, obj);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);

		// getItem also returns null past the last row and for null entries in a group's list.
		if (item == emptyObject || item == null) {
			// Only a recycled view whose id is empty_view is reused.
			if (convertView != null && convertView.getId() == R.id.empty_view) {
				return convertView;
			}
			return inflater.inflate(R.layout.empty_view, parent, false);

		} else {
			return super.getView(position, convertView, parent);
		}

	}

	@Override
	protected View getTitleView(String title, View view, ViewGroup parent) {
		if (title == null || title.length() == 0) {
			return null;
		}

		if (view == null) {
			view = inflater.inflate(R.layout.list_group_title, parent, false);
		}
		// Unlike the base class, which looks up a child by id, this casts the root view directly.
		TextView titleText = (TextView) view;
		titleText.setText(title);

		return view;
	}

}

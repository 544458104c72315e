/*
 * Base adapter that gets a LayoutInflater from the given context once, at construction, and lets
 * subclasses inflate header or footer layouts and attach them to a ListView.
 */
package com.torlelio.doctormobile.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class BaseListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;

	public BaseListAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View createHeaderView(int layoutId, ListView listView) {
		// Passing the list as parent with attachToRoot false gives the view the list's layout
		// params without adding it as a child; addHeaderView then attaches it.
		View header = inflater.inflate(layoutId, listView, false);
		listView.addHeaderView(header);
		return header;
	}

	public View createFooterView(int layoutId, ListView listView) {
		View header = inflater.inflate(layoutId, listView, false);
		listView.addFooterView(header);
		return header;
	}

}

/*
 * Keeps the items in mList, answers count and item lookups from that list, and routes getView to
 * getItemView with the item already fetched.
 */
package com.torlelio.doctormobile.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T. Subclasses only build the row of one item in getItemView.
 */
public abstract class NewBaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Starts empty, so the list shows no rows until subclasses fill mList. They change it
     * directly, and a ListView sees the change only after notifyDataSetChanged.
     */
    protected List<T> mList = new ArrayList<T>();

    public NewBaseListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(getItem(position), position, convertView, parent);
    }

    /**
     * convertView is null or a recycled row to rebind. The parent should be used only for layout
     * parameters, not as a place to attach the row.
     */
    public abstract View getItemView(T item, int position, View convertView, ViewGroup parent);
}

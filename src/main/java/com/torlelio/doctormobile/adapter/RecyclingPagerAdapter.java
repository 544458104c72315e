package com.torlelio.doctormobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that builds pages like a list adapter: getView gets a page view that has left the
 * pager (or null) to rebind, so a pager with many pages keeps only a few views alive.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /** Page views removed from the pager, waiting to be reused. */
    private final List<View> scrapViews = new ArrayList<View>();

    public RecyclingPagerAdapter() {
        super();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns the view of the page at position, rebinding convertView when it is not null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}

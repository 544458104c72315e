/*
 * Adds the prebuilt view for a position to the pager when its page is instantiated, removes it
 * when the page is destroyed, and uses the view itself as the page key.
 */
package com.torlelio.doctormobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of ready-made page views; page i is views.get(i).
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public MyViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object comes back each time its page returns. ViewGroup.addView throws if
        // the view still has a parent, so destroyItem must have removed it first.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views themselves, so a plain identity comparison is enough.
        return view == object;
    }
}

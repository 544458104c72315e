/*
 * Switches a list screen to an empty-state message. Its host activity's layout must contain views
 * with the ids listview, loading_progress and loading_tip.
 */
package com.torlelio.doctormobile.util;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlelio.doctormobile.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ListViewPageHelper {

    @RootContext
    Activity mContext;

    private ListView mListView;
    private ProgressBar pbar;
    private TextView tipView;

    /**
     * Runs after the activity's views exist; changeEmpty must not be called before this, as the
     * view fields would still be null.
     */
    @AfterViews
    public void init(){
        mListView = (ListView) mContext.findViewById(R.id.listview);
        pbar = (ProgressBar) mContext.findViewById(R.id.loading_progress);
        tipView = (TextView) mContext.findViewById(R.id.loading_tip);
    }

    /**
     * Hides both the list and the loading spinner and shows tip in their place.
     */
    public void changeEmpty(String tip){
        mListView.setVisibility(View.GONE);
        pbar.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

}

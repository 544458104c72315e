/*
 * Concrete SearchResultListTask that registers itself for view-change notices and, on each notice,
 * looks up both lists by id before calling init.
 */
package com.torlelio.doctormobile.task.background.customer;

import android.content.Context;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torlelio.doctormobile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchResultListTask_
    extends SearchResultListTask
    implements OnViewChangedListener
{

    private Context context_;

    private SearchResultListTask_(Context context) {
        context_ = context;
        init_();
    }

    public static SearchResultListTask_ getInstance_(Context context) {
        return new SearchResultListTask_(context);
    }

    /**
     * Registering here lets the notifier call onViewChanged later; rebind registers again for the
     * new context.
     */
    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lists must be assigned before init, because init sets the adapter and listener on
        // resultListView.
        listView = ((ExpandableListView) hasViews.findViewById(R.id.listView));
        resultListView = ((ListView) hasViews.findViewById(R.id.resultListView));
        init();
    }

}

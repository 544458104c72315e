/*
 * Wires a ListDeptTask to its screen in the same way as the other list tasks. init_ registers the
 * instance for view-change notices, creates the adapter and HTTP service, and binds the context
 * only if it is a DeptListActivity. Unlike the bank and title variants, onViewChanged calls init()
 * but does not call afterInit() directly.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.basedata.DeptListActivity;
import com.torlelio.doctormobile.adapter.BaseDataAdapter_;
import com.torlelio.doctormobile.service.http.BaseDataService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListDeptTask_ extends ListDeptTask implements OnViewChangedListener {
    private Context context_;

    private ListDeptTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ListDeptTask_ getInstance_(Context context) {
        return new ListDeptTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = BaseDataAdapter_.getInstance_(context_);
        httpBaseDataService = BaseDataService_.getInstance_(context_);
        if (context_ instanceof DeptListActivity) {
            context = ((DeptListActivity) context_);
        } else {
            // With any other context the context field is left unchanged and only this warning is
            // logged.
            Log.w("ListDeptTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext DeptListActivity won't be populated");
        }
    }

    /**
     * Re-runs init_ with the new context, which replaces the adapter and service and registers
     * this instance again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Binds the search field and list, then runs init(), whose afterInit() sends the request.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        etSearch = ((EditText) hasViews.findViewById(R.id.etSearch));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        init();
    }
}

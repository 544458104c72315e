/*
 * Wires a ListTitleTask to its screen. init_ registers it for view-change notices, creates the
 * HTTP service and adapter for the context, and binds the context only when it is a
 * TitleListActivity. When the views are ready, onViewChanged finds the search field and list, then
 * calls init() and afterInit(), which sends the title request.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.basedata.TitleListActivity;
import com.torlelio.doctormobile.adapter.BaseDataAdapter_;
import com.torlelio.doctormobile.service.http.BaseDataService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListTitleTask_ extends ListTitleTask implements OnViewChangedListener {
    private Context context_;

    private ListTitleTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ListTitleTask_ getInstance_(Context context) {
        return new ListTitleTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.httpBaseDataService = BaseDataService_.getInstance_(context_);
        adapter = BaseDataAdapter_.getInstance_(context_);
        if (context_ instanceof TitleListActivity) {
            context = ((TitleListActivity) context_);
        } else {
            // Other contexts leave the context field as it was, and the request's handler is built
            // with that value.
            Log.w("ListTitleTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext TitleListActivity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        etSearch = ((EditText) hasViews.findViewById(R.id.etSearch));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        init();
        afterInit();
    }
}

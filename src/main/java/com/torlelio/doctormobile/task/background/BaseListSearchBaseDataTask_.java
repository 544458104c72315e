/*
 * Creates the base list task for a context. The constructor registers for view-change notification
 * and fills the data service and adapter. When views arrive, onViewChanged looks up etSearch and
 * listView by id and then runs init. rebind repeats the setup with a new context.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.BaseDataAdapter_;
import com.torlelio.doctormobile.service.http.BaseDataService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseListSearchBaseDataTask_
    extends BaseListSearchBaseDataTask
    implements OnViewChangedListener
{

    private Context context_;

    private BaseListSearchBaseDataTask_(Context context) {
        context_ = context;
        init_();
    }

    public static BaseListSearchBaseDataTask_ getInstance_(Context context) {
        return new BaseListSearchBaseDataTask_(context);
    }

    private void init_() {
        // Registering makes this instance receive onViewChanged once the hosting views are ready.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        httpBaseDataService = BaseDataService_.getInstance_(context_);
        adapter = BaseDataAdapter_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        etSearch = ((EditText) hasViews.findViewById(R.id.etSearch));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        // init calls listView.setAdapter, so it must come after both views are looked up.
        init();
    }
}

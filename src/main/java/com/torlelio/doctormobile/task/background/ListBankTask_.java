/*
 * Wires a ListBankTask to its screen. init_ registers it for view-change notices, creates the
 * adapter and HTTP service for the context, and binds the context only when it is a
 * BankListActivity. When the views are ready, onViewChanged finds the list and search field, then
 * calls init() and afterInit(), which starts the bank request.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.basedata.BankListActivity;
import com.torlelio.doctormobile.adapter.BaseDataAdapter_;
import com.torlelio.doctormobile.service.http.BaseDataService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListBankTask_ extends ListBankTask implements OnViewChangedListener {
    private Context context_;

    private ListBankTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ListBankTask_ getInstance_(Context context) {
        return new ListBankTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = BaseDataAdapter_.getInstance_(context_);
        httpBaseDataService = BaseDataService_.getInstance_(context_);
        if (context_ instanceof BankListActivity) {
            context = ((BankListActivity) context_);
        } else {
            // Any other context leaves the context field as it was (null on a new instance), and
            // the request handler is then built with that value.
            Log.w("ListBankTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext BankListActivity won't be populated");
        }
    }

    /**
     * Rebinding re-runs init_, which registers this instance again and replaces the adapter and
     * service with ones for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        etSearch = ((EditText) hasViews.findViewById(R.id.etSearch));
        init();
        afterInit();
    }
}

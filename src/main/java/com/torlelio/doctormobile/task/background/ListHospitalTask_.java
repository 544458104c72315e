/*
 * Wires a ListHospitalTask to its screen. init_ registers it for view-change notices, reads the
 * two title strings from resources, creates the HTTP service and adapter, and binds the context
 * only when it is a HospitalListActivity. onViewChanged then looks up the search field, list and
 * submit layout and calls init(); it does not call afterInit() directly.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.basedata.HospitalListActivity;
import com.torlelio.doctormobile.adapter.BaseDataAdapter_;
import com.torlelio.doctormobile.service.http.BaseDataService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListHospitalTask_ extends ListHospitalTask implements OnViewChangedListener {
    private Context context_;

    private ListHospitalTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ListHospitalTask_ getInstance_(Context context) {
        return new ListHospitalTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Titles are read when the object is built and again on each rebind, so they follow the
        // resources of the current context.
        Resources resources_ = context_.getResources();
        TITLE_AREA_LIST = resources_.getString(R.string.text_title_area_list);
        TITLE_HOSPITAL_LIST = resources_.getString(R.string.text_title_hospital_list);
        httpBaseDataService = BaseDataService_.getInstance_(context_);
        adapter = BaseDataAdapter_.getInstance_(context_);
        if (context_ instanceof HospitalListActivity) {
            context = ((HospitalListActivity) context_);
        } else {
            // Other contexts leave the context field unchanged. The handlers, titles and events of
            // the base class then use that value.
            Log.w("ListHospitalTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext HospitalListActivity won't be populated");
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
        layoutSubmit = ((RelativeLayout) hasViews.findViewById(R.id.layoutSubmit));
        this.etSearch = etSearch;
        init();
    }
}

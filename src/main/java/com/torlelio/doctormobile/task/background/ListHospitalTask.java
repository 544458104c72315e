/*
 * Drives the hospital picker, which first lists areas. When asked for an area's hospitals, it
 * loads them, switches the title, search hint and mode flag, and posts HospitalListedTaskEvent.
 * back() restores earlier data from the base class's stack or finishes the activity. An area
 * chosen through GPS arrives as an EventBus event and loads that area's hospitals.
 */
package com.torlelio.doctormobile.task.background;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.basedata.HospitalListActivity;
import com.torlelio.doctormobile.model.Area;
import com.torlelio.doctormobile.model.BaseData;
import com.torlelio.doctormobile.model.Hospital;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院列表后台任务。
 *
 */
@EBean
public class ListHospitalTask extends BaseListSearchBaseDataTask {
    @RootContext
    protected HospitalListActivity context;

    @StringRes(R.string.text_title_area_list)
    protected String TITLE_AREA_LIST;

    @StringRes(R.string.text_title_hospital_list)
    protected String TITLE_HOSPITAL_LIST;

    @ViewById
    EditText etSearch;

    @ViewById
    RelativeLayout layoutSubmit;

    //初始加载区域数据
    private int INIT_CODE = 10001;
    /**
     * True only while hospitals are shown; onSearchNoResult checks it and back() clears it.
     */
    private boolean isHospitalList = false;

    @Override
    public void afterInit() {
        listView.setAdapter(adapter);
        // INIT_CODE is passed as the parent id for the first area request.
        listArea(INIT_CODE);
    }

    public void listArea(int parentId) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                List<? extends BaseData> list = Area.fromJson(json.optJSONArray("list"));
                setListAfterDataLoaded(list);
            }

            @Override
            public void onSuccess(JSONArray json) {
            }
        };
        httpBaseDataService.setResponseHandler(handler);
        httpBaseDataService.listArea(parentId);
    }

    public void listHospital(int areaId) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                List<? extends BaseData> list = Hospital.fromJson(json.optJSONArray("list"));
                setListAfterDataLoaded(list);

                // Title, hint, event and mode flag change only when Hospital.fromJson returns a
                // non-null list, so otherwise the screen stays in area mode.
                if (list != null) {
                    ListHospitalTask.this.context.setTitle(TITLE_HOSPITAL_LIST);
                    // The event is an inner class of the activity, so it is created through the
                    // activity instance; LocationTask's handler for it hides the GPS row.
                    EventBus.getDefault().post(ListHospitalTask.this.context.new HospitalListedTaskEvent());
                    etSearch.setHint(R.string.hint_search_hospital);
                    isHospitalList = true;
                }
            }
        };
        httpBaseDataService.setResponseHandler(handler);
        httpBaseDataService.listHospital(areaId);
    }

    public void back() {
        //取消正在进行的请求
        httpBaseDataService.cancelRequest(context);

        // A null result from the base stack means no earlier list remains, so the activity is
        // finished instead of restored.
        List<? extends BaseData> list = getStackTopDataAfterPop();
        if (list != null) {
            setListData(list);
            context.setTitle(TITLE_AREA_LIST);
            EventBus.getDefault().post(context.new BackTaskEvent());
            etSearch.setHint(R.string.hint_search_area);
        } else {
            context.finish();
        }
        isHospitalList = false;
    }

    /**
     * 处理GPS定位后，点击事件
     */
    public void onEventMainThread (HospitalListActivity.GPSLocationSelectedTaskEvent event) {
        // The area id is the one LocationTask matched to the device's city.
        listHospital(event.getAreaId());
    }

    @Override
    protected void onSearchResultCleared() {
        listView.setVisibility(View.VISIBLE);
        layoutSubmit.setVisibility(View.GONE);
    }

    @Override
    protected void onSearchNoResult() {
        // In area mode an empty search keeps the list visible; only in hospital mode does the
        // submit layout replace it.
        if (isHospitalList) {
            listView.setVisibility(View.GONE);
            layoutSubmit.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Loads the professional title list for the title list screen and hands it to the shared
 * list-and-search base class. afterInit calls listTitle. On success the "list" array is parsed
 * with Title.fromJson and passed to setListAfterDataLoaded, and errors go to the base handler.
 */
package com.torlelio.doctormobile.task.background;

import com.torlelio.doctormobile.activity.basedata.TitleListActivity;
import com.torlelio.doctormobile.model.BaseData;
import com.torlelio.doctormobile.model.Title;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * 职称后台任务。
 *
 */
@EBean
public class ListTitleTask extends BaseListSearchBaseDataTask {
    @RootContext
    protected TitleListActivity context;

    @Override
    @AfterViews
    protected void afterInit() {
        listTitle();
    }

    public void listTitle() {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                List<? extends BaseData> list = Title.fromJson(json.optJSONArray("list"));
                setListAfterDataLoaded(list);
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                // The override adds nothing to the base error handling.
                super.onError(errorCode, failDesc, response);
            }
        };
        httpBaseDataService.setResponseHandler(handler);
        httpBaseDataService.listTitle();
    }
}

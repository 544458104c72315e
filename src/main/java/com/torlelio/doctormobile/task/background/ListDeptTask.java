/*
 * Loads the department list for the department list screen and hands it to the shared
 * list-and-search base class. afterInit calls listDept, whose success callback parses the "list"
 * array and passes the items to setListAfterDataLoaded.
 */
package com.torlelio.doctormobile.task.background;

import com.torlelio.doctormobile.activity.basedata.DeptListActivity;
import com.torlelio.doctormobile.model.BaseData;
import com.torlelio.doctormobile.model.Title;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * 科室后台任务。
 *
 */
@EBean
public class ListDeptTask extends BaseListSearchBaseDataTask{
    @RootContext
    protected DeptListActivity context;

    @Override
    protected void afterInit() {
        listDept();
    }

    public void listDept() {
        // Built with the context alone, unlike the bank and hospital handlers, which also pass
        // true.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                List<? extends BaseData> list = Title.fromJson(json.optJSONArray("list"));
                setListAfterDataLoaded(list);
            }
        };
        httpBaseDataService.setResponseHandler(handler);
        httpBaseDataService.listDept();
    }
}

/*
 * Loads the list of banks for the bank list screen and hands it to the shared list-and-search base
 * class. afterInit sends the request, and the success callback turns the response's "list" array
 * into items and passes them to setListAfterDataLoaded.
 */
package com.torlelio.doctormobile.task.background;

import com.torlelio.doctormobile.activity.basedata.BankListActivity;
import com.torlelio.doctormobile.model.BaseData;
import com.torlelio.doctormobile.model.Title;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * 开户银行后台任务
 *
 */
@EBean
public class ListBankTask extends BaseListSearchBaseDataTask {
    @RootContext
    protected BankListActivity context;

    @Override
    @AfterViews
    protected void afterInit() {
        listBank();
    }

    public void listBank() {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                // Bank entries are parsed with Title.fromJson, the same converter used here for
                // the title and department lists.
                List<? extends BaseData> list = Title.fromJson(json.optJSONArray("list"));
                setListAfterDataLoaded(list);
            }
        };
        httpBaseDataService.setResponseHandler(handler);
        httpBaseDataService.listBank();
    }
}

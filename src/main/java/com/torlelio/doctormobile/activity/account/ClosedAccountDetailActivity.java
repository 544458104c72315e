/*
 * Shows the entries of one closed account period. On view setup it registers a JSON handler on the
 * account service and requests the closed entries for the date passed in the launching intent.
 * When the response arrives, it puts a summary row holding the total price in front of the entries
 * and hands the list to the adapter. The adapter starts empty and is filled only by that callback,
 * so the handler must be registered before the request is sent.
 */
package com.torlelio.doctormobile.activity.account;

import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.adapter.AccountEntryListAdapter;
import com.torlelio.doctormobile.model.AccountEntry;
import com.torlelio.doctormobile.service.http.AccountService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_closed_account_detail)
public class ClosedAccountDetailActivity extends BaseActivity{
    @ViewById
    protected ListView listView;

    @Extra("queryDate")
    protected long queryDate;

    @Bean
    protected AccountService httpAccountService;

    AccountEntryListAdapter adapter;

    @AfterViews
    protected void init() {
        initTitle(R.string.title_closed_account);
        enableBackButton();
        // The handler is installed before the request at the end of init so the response reaches
        // updateAdapter. optJSONArray returns null when "list" is missing or is not an array.
        httpAccountService.setResponseHandler(new JsonHttpResponseHandler(this,true) {
            @Override
            public void onSuccess(JSONObject json) {
                final JSONArray jsonArray = json.optJSONArray("list");
                updateAdapter(jsonArray);
            }
        });
        // The adapter starts with an empty list and receives rows only through addEntryList in
        // updateAdapter.
        adapter = new AccountEntryListAdapter(this, new ArrayList<AccountEntry>(),2);
        listView.setAdapter(adapter);
        loadOpenAccountEntryList();
    }

    private void updateAdapter(JSONArray jsonArray) {
        List<AccountEntry> accountEntryList = AccountEntry.fromWebJson(jsonArray);
        AccountEntry headerEntry = createHeaderEntry(accountEntryList);
        // The summary row goes at index 0 so it is shown above the entries it totals.
        accountEntryList.add(0, headerEntry);
        adapter.addEntryList(accountEntryList);
    }

    private void loadOpenAccountEntryList() {
        // queryDate is epoch milliseconds; the list screen fills it from a period's date with
        // getTime().
        httpAccountService.listClosedAccountEntry(new Date(queryDate));
    }

    /**
     * The header carries the query date, the summary flag and the sum of every entry's price. For
     * example, prices 12.5 and 7.5 give 20.0, and an empty list still gets a header with total 0.
     */
    private AccountEntry createHeaderEntry(List<AccountEntry> list) {
        AccountEntry headerEntry = new AccountEntry();
        double priceTotal = 0d;
        for(AccountEntry entry: list){
            priceTotal = priceTotal + entry.getPrice();
        }
        Date date = new Date(queryDate);
        headerEntry.setDateline(date);
        headerEntry.setSummery(true);
        headerEntry.setPrice(priceTotal);
        return headerEntry;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Fetches one page of closed accounts for the closed-account list screen. It installs a reply
 * handler on the account service, then requests the page. The handler converts the reply's "list"
 * array into AccountInfo objects and hands them to the screen.
 */
package com.torlelio.doctormobile.task.background.account;

import com.torlelio.doctormobile.activity.account.ClosedAccountListActivity;
import com.torlelio.doctormobile.model.AccountInfo;
import com.torlelio.doctormobile.service.http.AccountService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class ClosedAccountTask {

    @RootContext
    protected ClosedAccountListActivity context;

    @Bean
    protected AccountService httpAccountService;


    /**
     * pageNum and size go to the service unchanged; no range check is made here.
     */
    public void loadAccountList(int pageNum, int size) {
        httpAccountService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject item) {
                List<AccountInfo> accountInfoList = AccountInfo.convertFromWebJson(item.optJSONArray("list"));
                context.updateChatList(accountInfoList);
            }
        });

        httpAccountService.listClosedAccount(pageNum, size);
    }
}

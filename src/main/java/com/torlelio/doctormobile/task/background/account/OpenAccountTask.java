/*
 * Pages through open account entries for the open-account list screen. init installs one reply
 * handler when the object is built. Each reply stores the last order id and passes the parsed
 * entries to the screen. The next listOpenAccountEntry call then asks for entries after that id.
 */
package com.torlelio.doctormobile.task.background.account;

import com.torlelio.doctormobile.activity.account.OpenAccountListActivity;
import com.torlelio.doctormobile.model.AccountEntry;
import com.torlelio.doctormobile.service.http.AccountService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class OpenAccountTask {

    @RootContext
    protected OpenAccountListActivity context;

    @Bean
    protected AccountService httpAccountServiceForList;

    @Bean
    protected AccountService httpAccountServiceForSum;

    /**
     * Paging cursor. It starts at 0 and is overwritten from "last_order_id" on each successful
     * reply.
     */
    private int lastId;

    /**
     * The handler is set only once here, so every later list request reuses it.
     */
    @AfterInject
    void init() {
        httpAccountServiceForList.setResponseHandler(new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject item) {
                // The useful data sits one level down, under "item", so the variable is repointed
                // there before reading.
                item = item.optJSONObject("item");
                lastId = item.optInt("last_order_id");
                List<AccountEntry> entryList = AccountEntry.fromWebJson(item.optJSONArray("list"));
                context.updateEntryList(entryList);
            }
        });
    }

    public void listOpenAccountEntry() {
        httpAccountServiceForList.listOpenAccountEntry(lastId);
    }
}

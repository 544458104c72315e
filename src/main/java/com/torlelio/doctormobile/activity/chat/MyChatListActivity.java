/*
 * Lists a customer's past chat sessions page by page and opens a chosen session in the chat screen
 * in history mode. init resolves the customer's name and avatar, installs the adapter and starts
 * the first load. loadData asks LoadChatListTask for a page, and updateChatList appends a
 * delivered page, advances the page counter and rebuilds the adapter. The adapter's loading-more
 * flag links the two: loadData sets it and updateChatList clears it, so further load requests are
 * ignored until a page arrives.
 */
package com.torlelio.doctormobile.activity.chat;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.ChatHistoryListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.model.ChatHistory;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.task.background.chat.LoadChatListTask;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_chat_list)
public class MyChatListActivity extends BaseListViewFragmentActivity {

    @Extra("customerId")
    protected int customerId;

    @Extra("patientId")
    protected String patientId;

    @ViewById
    protected LinearLayout layoutNoContentTip;

    @Bean
    protected CustomerService logicCustomerService;

    @Bean
    LoadChatListTask loadTask;

    private ChatHistoryListAdapter adapter;

    private List<ChatHistory> chatHistoryList;

    /**
     * Next page to request, counting from 1. It is reset to 1 on a fresh load and advanced after
     * each delivered page.
     */
    private int page = 1;

    public static final int PAGE_SIZE = 20;

    private CustomerContact customerContact;

    private String name;
    private String avatar;

    @Override
    @AfterViews
    protected void init() {
        super.init();
        initTitle(R.string.title_my_chat_list);
        enableBackButton();

        // Name and avatar are looked up once here and passed to every chat screen opened from this
        // list.
        CustomerContact customerContact = logicCustomerService.findCustomerContact(customerId, patientId);
        name = customerContact.getName();
        avatar = customerContact.getAvatar();

        adapter = new ChatHistoryListAdapter(this);
        listView.getListView().setAdapter(adapter);

        loadData(false, false);

        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The list position is shifted down by one before the adapter lookup, so list
                // position 1 maps to adapter item 0. Only ChatHistory entries open a chat.
                Object object = adapter.getItem(position - 1);
                if(object instanceof ChatHistory){
                    // The session id selects which past conversation to show, and the current time
                    // is passed as its end time.
                    ChatActivity_.intent(MyChatListActivity.this).customerId(customerId)
                            .customerName(name).customerAvatar(avatar).endTime(new Date().getTime())
                            .isChatHistory(true).sessionId(((ChatHistory) object).getId()).start();
                }

            }
        });
    }

    @Override
    protected void loadData(boolean isRefresh, boolean isLoadMore) {
        super.loadData(isRefresh, isLoadMore);

        // Skips the request while an earlier one is outstanding; the flag is cleared only in
        // updateChatList.
        if (adapter.isLoadingMore())
            return;
        adapter.setLoadingMore(true);

        // A refresh or first load restarts at page 1 and empties the accumulated list so old rows
        // are not shown twice.
        if (!isLoadMore) {
            page = 1;
            if (chatHistoryList != null)
                chatHistoryList.clear();
        }
        loadTask.locaChatHistoryList(customerId, page, PAGE_SIZE);

    }

    public void updateChatList(List<ChatHistory> dataList){
        // Incremented before merging, so once page 1 arrives the next load-more asks for page 2.
        page++;
        // The first delivered list becomes the backing list itself; later pages are appended to
        // it.
        if (chatHistoryList == null) {
            chatHistoryList = dataList;
        }
        else {
            chatHistoryList.addAll(dataList);
        }
        adapter.clear();
        adapter.addGroup("", chatHistoryList);
        adapter.setLoadingMore(false);
        // A full page means more may exist: 20 rows keeps loading more enabled, while 7 rows turns
        // it off.
        updateListView(dataList.size() >= PAGE_SIZE);

        // Reads the ListView's own adapter count. When it is zero, the list is marked empty and
        // the no-content tip is shown.
        if(listView.getListView().getAdapter().getCount() == 0){
            listView.setStatus(CommonListView.ListStatus.EMPTY, "");
            layoutNoContentTip.setVisibility(View.VISIBLE);
        }else{
            layoutNoContentTip.setVisibility(View.GONE);
        }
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

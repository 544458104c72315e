/*
 * Lists the order notices of the requested type and opens the detail screen for a tapped one.
 * loadData asks AppointmentTask for the list, and the GetOrderOtherNoticeEvent reply replaces the
 * adapter content with a single unnamed group. Pull-to-refresh and load-more are turned off, so
 * the list loads once at start and again whenever a detail screen returns RESULT_OK. The adapter's
 * loading flag keeps a second request from starting while one is pending.
 */
package com.torlelio.doctormobile.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.OrderOtherNoticeListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.event.GetOrderOtherNoticeEvent;
import com.torlelio.doctormobile.model.OrderNotice;
import com.torlelio.doctormobile.task.background.appointment.AppointmentTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;

@EActivity(R.layout.activity_order_notice_list)
public class OrderNoticeListActivity extends BaseListViewFragmentActivity {

    @Bean
    AppointmentTask appointmentTask;

    @Extra
    int type;

    private OrderOtherNoticeListAdapter adapter;
    private ArrayList<OrderNotice> orderList;

    @Override
    @AfterViews
    protected void init() {
        super.init();
        enableBackButton();

        initTitle(R.string.title_order_notice_list);

        adapter = new OrderOtherNoticeListAdapter(this);
        listView.getListView().setLoadMoreEnabled(false);
        listView.getListView().setRefreshEnabled(false);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Subtracts one from the clicked position before looking up the adapter item. Only
                // OrderNotice items open a detail screen; any other item type is ignored.
                Object item = adapter.getItem(position - 1);
                if (item instanceof OrderNotice) {
                    OrderNotice orderNotice = (OrderNotice) item;
                    // The request code 10039 matches onRejectResult below, which reloads the list
                    // after a rejection.
                    OrderNoticeDetailActivity_.intent(OrderNoticeListActivity.this)
                            .orderId(orderNotice.getId()).startForResult(10039);
                }
            }
        });

        loadData(false, false);
    }

    @Override
    protected void loadData(boolean isRefresh, boolean isLoadMore) {
        super.loadData(isRefresh, isLoadMore);
        // The flag is set here and cleared only by the event handler. Until a reply arrives, later
        // calls send no new request.
        if (!adapter.isLoadingMore()) {
            adapter.setLoadingMore(true);
            if (!isLoadMore) {
                if (orderList != null) {
                    orderList.clear();
                }
            }
            appointmentTask.getOrderOtherNotice(type);
        }
    }

    /**
     * Replaces the whole list on every reply. An empty list shows the empty status with its tip,
     * and a non-empty one hides the navigation divider.
     */
    public void onEventMainThread(final GetOrderOtherNoticeEvent event) {
        orderList = event.getOrderList();
        adapter.clear();
        adapter.addGroup("", orderList);

        adapter.setLoadingMore(false);
        updateListView(false);
        if (orderList.size() == 0) {
            listView.setStatus(CommonListView.ListStatus.EMPTY, R.string.tip_appointment_order_empty);
        } else {
            findViewById(R.id.viewNaviDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads from scratch only when the detail screen reports success; a cancelled detail leaves
     * the list as it is.
     */
    @OnActivityResult(10039)
    public void onRejectResult(final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            loadData(false, false);
        }
    }

    /**
     * Registers before init's first request so the reply event is not missed, and unregisters in
     * onDestroy.
     */
    @Override
    public void onCreate(final Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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

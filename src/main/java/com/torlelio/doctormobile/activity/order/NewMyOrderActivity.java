/*
 * Shows the signed-in doctor's orders for one calendar month, split across three swipeable pages:
 * consult, visit and phone. The month arrows move currentDate, redraw the month label and arrow
 * state, then clear every tab and reload only the visible one. Other tabs load lazily when they
 * are selected and still empty. Each tab pages through results with its own page counter, its
 * accumulated list and its adapter's loading flag. OrderTask is called with currentDate and a page
 * number, and results come back through the three public update methods. Those methods append the
 * page and refresh the list, load-more and empty-state views.
 */
package com.torlelio.doctormobile.activity.order;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.activity.appointment.OrderNoticeDetailActivity_;
import com.torlelio.doctormobile.adapter.MyViewPagerAdapter;
import com.torlelio.doctormobile.adapter.OrderListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.custom.view.CommonRefreshableListView;
import com.torlelio.doctormobile.custom.view.RefreshableListView;
import com.torlelio.doctormobile.model.Order;
import com.torlelio.doctormobile.task.background.order.OrderTask;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * 按月查看的订单列表（咨询、复诊、电话）
 */
@EActivity(R.layout.activity_new_my_order)
public class NewMyOrderActivity extends BaseActivity {

    /**
     * Page-size threshold used by the update methods: a returned page at least this long keeps
     * load-more on, and a shorter one is treated as the last page.
     */
    public static int PAGE_SIZE = 20;
    @StringRes(R.string.text_order_count)
    String TEXT_ORDER_COUNT;
    @ViewById
    ImageButton btnLeftArrow;
    @ViewById
    ImageButton btnRightArrow;
    @ViewById
    TextView tvTime;
    @ViewById
    View viewConsultIndex;
    @ViewById
    View viewVisitIndex;
    @ViewById
    View viewPhoneIndex;
    @ViewById
    TextView tvConsultIndex;
    @ViewById
    TextView tvVisitIndex;
    @ViewById
    TextView tvPhoneIndex;
    @ViewById
    ViewPager viewPager;
    @ViewById
    TextView tvOrderCount;
    @ViewById
    TextView tvFeeCount;
    @Bean
    OrderTask orderTask;

    private CommonRefreshableListView consultOrderListView;
    private CommonRefreshableListView visitOrderListView;
    private CommonRefreshableListView phoneOrderListView;

    private OrderListAdapter consultOrderAdapter;
    private OrderListAdapter visitOrderAdapter;
    private OrderListAdapter phoneOrderAdapter;

    private View consultOrderView;
    private View visitOrderView;
    private View phoneOrderView;

    /**
     * Month being shown, starting at today. It is replaced by a new Date object on every month
     * change, and the update methods compare incoming results against this exact object.
     */
    private Date currentDate = new Date();

    /**
     * Selected tab: 0 consult, 1 visit, 2 phone. This matches the order the pages are added in
     * initViewPager and the branches in updateOrderCountInfo and the page listener.
     */
    private int currIndex = 0;

    /**
     * Next page to request per tab. It is reset to 1 by a first-page load and incremented after
     * each accepted result.
     */
    private int consultOrderPage = 1;
    private int visitOrderPage = 1;
    private int phoneOrderPage = 1;


    /**
     * Orders accumulated across pages per tab. Each is null until its first result arrives, which
     * then becomes the list itself; later pages are appended to it.
     */
    private List<Order> consultOrderList;
    private List<Order> visitOrderList;
    private List<Order> phoneOrderList;
    private ArrayList<View> pageListViews;


    private int preLast;


    /**
     * Runs once the views are injected. The pager must be built first because each init*OrderView
     * wraps a page view it inflates. All three adapters must exist before initLoadList(0), since
     * updateOrderCountInfo clears every one of them.
     */
    @AfterViews
    protected void init() {
        initTitle(R.string.title_my_order);
        enableBackButton();
        initViewPager();
        initConsultOrderView();
        initVisitOrderView();
        initPhoneOrderView();
        initLoadList(0);
    }

    /**
     * The arrows shift currentDate by one month through initLoadList. enableRightButton turns off
     * the right arrow when the current month is shown.
     */
    @Click(R.id.btnRightArrow)
    protected void loadNextMonth() {
        initLoadList(1);
    }

    @Click(R.id.btnLeftArrow)
    protected void loadPreviousMonth() {
        initLoadList(-1);
    }

    /**
     * The guard skips work when the tab is already selected. Otherwise it moves the pager and
     * recolors the tab headers.
     */
    @Click(R.id.tabConsultOrder)
    protected void onConsulTabClick() {
        if (currIndex != 0) {
            currIndex = 0;
            // Changing the pager item reaches MyOnPageChangeListener.onPageSelected, which loads
            // this tab if its list is empty.
            viewPager.setCurrentItem(currIndex);
            updateIndexTab();
        }
    }

    @Click(R.id.tabVisitOrder)
    protected void onVisitTabClick() {
        if (currIndex != 1) {
            currIndex = 1;
            viewPager.setCurrentItem(currIndex);
            updateIndexTab();
        }
    }

    @Click(R.id.tabPhoneOrder)
    protected void onPhoneTabClick() {
        if (currIndex != 2) {
            currIndex = 2;
            viewPager.setCurrentItem(currIndex);
            updateIndexTab();
        }
    }

    /**
     * Moves the shown month by addMonth (0 keeps it, which init uses), then refreshes the label,
     * the right-arrow state and all tab data, in that order.
     */
    private void initLoadList(int addMonth) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar rolls the year as needed, so adding 1 to December gives January of the next
        // year, and adding -1 to January gives December of the previous year.
        calendar.add(Calendar.MONTH, addMonth);
        currentDate = calendar.getTime();

        renderTimeTextView(currentDate);

        enableRightButton();

        updateOrderCountInfo();
    }


    private void renderTimeTextView(Date date) {
        String str = DateDisplay.formatDate2String(date, "yyyy年MM月");
        tvTime.setText(str);
    }

    /**
     * Compares year and month only, as yyyyMM strings. If the shown month is the current calendar
     * month, the right arrow is disabled and unclickable; any earlier month re-enables it.
     */
    private void enableRightButton() {
        String currentDateline = DateDisplay.formatDate2String(currentDate, "yyyyMM");
        String nowDateline = DateDisplay.formatDate2String(new Date(), "yyyyMM");
        if (currentDateline.equals(nowDateline)) {
            btnRightArrow.setEnabled(false);
            btnRightArrow.setClickable(false);
        } else {
            btnRightArrow.setEnabled(true);
            btnRightArrow.setClickable(true);
        }
    }


    /**
     * Called on every month change. It clears all three adapters and their accumulated lists so no
     * tab shows the previous month, then fetches only the selected tab.
     */
    public void updateOrderCountInfo() {


        // A list that is still null has never received data and needs no clearing.
        consultOrderAdapter.clear();
        if (consultOrderList != null) {
            consultOrderList.clear();
        }

        visitOrderAdapter.clear();
        if (visitOrderList != null) {
            visitOrderList.clear();
        }

        phoneOrderAdapter.clear();
        if (phoneOrderList != null) {
            phoneOrderList.clear();
        }

        updateIndexTab();

        //加载数据
        if (currIndex == 0) {
            loadConsultOrderData(false, false);
        } else if (currIndex == 1) {
            loadVisitOrderData(false, false);
        } else if (currIndex == 2) {
            loadPhoneOrderData(false, false);
        }

    }


    /**
     * Highlights the selected tab in blue with its indicator bar visible. The other two tabs are
     * shown in the dimmer color with their bars hidden.
     */
    private void updateIndexTab() {
        tvConsultIndex.setTextColor(currIndex == 0 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black_eighty));
        viewConsultIndex.setVisibility(currIndex == 0 ? View.VISIBLE : View.GONE);
        tvVisitIndex.setTextColor(currIndex == 1 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black_eighty));
        viewVisitIndex.setVisibility(currIndex == 1 ? View.VISIBLE : View.GONE);
        tvPhoneIndex.setTextColor(currIndex == 2 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black_eighty));
        viewPhoneIndex.setVisibility(currIndex == 2 ? View.VISIBLE : View.GONE);
    }


    /**
     * All three pages inflate the same list layout. Their add order fixes page indices 0, 1 and 2
     * to consult, visit and phone.
     */
    private void initViewPager() {
        pageListViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        consultOrderView = inflater.inflate(R.layout.layout_order_history_list_content, null);
        visitOrderView = inflater.inflate(R.layout.layout_order_history_list_content, null);
        phoneOrderView = inflater.inflate(R.layout.layout_order_history_list_content, null);
        pageListViews.add(consultOrderView);
        pageListViews.add(visitOrderView);
        pageListViews.add(phoneOrderView);
        viewPager.setAdapter(new MyViewPagerAdapter(pageListViews));
        viewPager.setCurrentItem(currIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * Wires the consult page. Retry and pull-to-refresh reload from page 1 (isLoadingMore false),
     * while scrolling to the end requests the next page (isLoadingMore true).
     */
    private void initConsultOrderView() {
        consultOrderListView = new CommonRefreshableListView(consultOrderView, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadConsultOrderData(false, false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadConsultOrderData(false, true);
            }

            @Override
            public void onLoadMore() {
                loadConsultOrderData(true, false);
            }
        });

        consultOrderListView.getListView().setRefreshEnabled(true);
        consultOrderListView.getListView().setLoadMoreEnabled(true);
        consultOrderListView.getListView().setDividerHeight(0);
        consultOrderAdapter = new OrderListAdapter(this);

        consultOrderListView.getListView().setAdapter(consultOrderAdapter);

        consultOrderListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is reduced by one before the lookup. Rows that are not
                // Order objects are ignored by the instanceof check.
                Object item = parent.getItemAtPosition(position - 1);
                if (item instanceof Order) {
                    Order order = (Order) item;
                    // Consult orders open OrderDetailActivity by id, while visit and phone orders
                    // open OrderNoticeDetailActivity.
                    OrderDetailActivity_.intent(NewMyOrderActivity.this)
                            .orderId(order.getId())
                            .start();
                }
            }
        });


    }


    private void initVisitOrderView() {
        visitOrderListView = new CommonRefreshableListView(visitOrderView, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadVisitOrderData(false, false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVisitOrderData(false, true);
            }

            @Override
            public void onLoadMore() {
                loadVisitOrderData(true, false);
            }
        });

        visitOrderListView.getListView().setRefreshEnabled(true);
        visitOrderListView.getListView().setLoadMoreEnabled(true);
        visitOrderListView.getListView().setDividerHeight(0);
        visitOrderAdapter = new OrderListAdapter(this);

        visitOrderListView.getListView().setAdapter(visitOrderAdapter);

        visitOrderListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position - 1);
                if (item instanceof Order) {
                    Order order = (Order) item;
                    // Visit and phone rows pass isFromHistory(true) along with the order id.
                    OrderNoticeDetailActivity_.intent(NewMyOrderActivity.this)
                            .orderId(order.getId())
                            .isFromHistory(true)
                            .start();
                }
            }
        });


    }


    private void initPhoneOrderView() {
        phoneOrderListView = new CommonRefreshableListView(phoneOrderView, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadPhoneOrderData(false, false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPhoneOrderData(false, true);
            }

            @Override
            public void onLoadMore() {
                loadPhoneOrderData(true, false);
            }
        });

        phoneOrderListView.getListView().setRefreshEnabled(true);
        phoneOrderListView.getListView().setLoadMoreEnabled(true);
        phoneOrderListView.getListView().setDividerHeight(0);
        phoneOrderAdapter = new OrderListAdapter(this);

        phoneOrderListView.getListView().setAdapter(phoneOrderAdapter);

        phoneOrderListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position - 1);
                if (item instanceof Order) {
                    Order order = (Order) item;
                    OrderNoticeDetailActivity_.intent(NewMyOrderActivity.this)
                            .orderId(order.getId())
                            .isFromHistory(true)
                            .start();
                }
            }
        });


    }


    /**
     * 加载数据
     *
     * @param isLoadingMore 是否是加载更多
     * @param isRefresh     是否刷新
     */
    private void loadConsultOrderData(boolean isLoadingMore, boolean isRefresh) {
        // Any first-page load (initial, retry or refresh) turns load-more back on and resets the
        // list status before requesting.
        if (!isLoadingMore) {
            consultOrderListView.getListView().setLoadMoreEnabled(true);
            consultOrderListView.setStatus(CommonListView.ListStatus.NOTHING);
        }


        // The adapter's loading flag guards against overlapping requests. While a request is
        // pending, further calls are dropped. The flag is cleared in updateConsultOrderList, or
        // in updateOrderCountInfo when the month changes.
        if (!consultOrderAdapter.isLoadingMore()) {
            consultOrderAdapter.setLoadingMore(true);
            if (!isLoadingMore) {
                // A first-page load restarts at page 1 and empties the accumulated list, so the
                // next result replaces rather than extends the list.
                consultOrderPage = 1;
                if (consultOrderList != null) {
                    consultOrderList.clear();
                }
            }
            // The result is expected back in updateConsultOrderList for the same currentDate.
            orderTask.getConsultOrderByMonth(currentDate, consultOrderPage);
        }

    }


    /**
     * 加载数据
     *
     * @param isLoadingMore 是否是加载更多
     * @param isRefresh     是否刷新
     */
    private void loadVisitOrderData(boolean isLoadingMore, boolean isRefresh) {
        if (!isLoadingMore) {
            visitOrderListView.getListView().setLoadMoreEnabled(true);
            visitOrderListView.setStatus(CommonListView.ListStatus.NOTHING);
        }

        if (!visitOrderAdapter.isLoadingMore()) {
            visitOrderAdapter.setLoadingMore(true);
            if (!isLoadingMore) {
                visitOrderPage = 1;
                if (visitOrderList != null) {
                    visitOrderList.clear();
                }
            }
            // Uses the same task call as the phone tab. The second argument, 1 here and 2 for
            // phone, is what tells the two requests apart.
            orderTask.getVisitOrderByMonth(currentDate, 1, visitOrderPage);
        }

    }

    /**
     * 加载数据
     *
     * @param isLoadingMore 是否是加载更多
     * @param isRefresh     是否刷新
     */
    private void loadPhoneOrderData(boolean isLoadingMore, boolean isRefresh) {
        if (!isLoadingMore) {
            phoneOrderListView.getListView().setLoadMoreEnabled(true);
            phoneOrderListView.setStatus(CommonListView.ListStatus.NOTHING);
        }


        if (!phoneOrderAdapter.isLoadingMore()) {
            phoneOrderAdapter.setLoadingMore(true);
            if (!isLoadingMore) {
                phoneOrderPage = 1;
                if (phoneOrderList != null) {
                    phoneOrderList.clear();
                }
            }
            // Same call as the visit tab but with 2 as the second argument. Results are expected
            // in updatePhoneOrderList.
            orderTask.getVisitOrderByMonth(currentDate, 2, phoneOrderPage);
        }

    }


    /**
     * 咨询订单数据
     *
     * @param orderList
     */
    public void updateConsultOrderList(Date date, List<Order> orderList) {
        // A result for a month that is no longer shown is dropped.
        if (date != currentDate) {
            // The comparison is by reference, so a result is accepted only if it carries the very
            // Date object held in currentDate. A result for an older object is ignored, and its
            // adapter flag stays as it was.
            return;
        }
        // The first accepted page becomes the list object itself. Later pages are appended, so
        // page 1 with 20 orders and then page 2 with 5 gives 25.
        if (consultOrderList == null) {
            consultOrderList = orderList;
        } else {
            consultOrderList.addAll(orderList);
        }

        // After page 1 arrives the counter is 2, so the next onLoadMore asks for page 2.
        consultOrderPage++;

        // The adapter is rebuilt from the whole accumulated list as one unnamed group rather than
        // receiving only the new rows.
        consultOrderAdapter.clear();
        consultOrderAdapter.addGroup("", consultOrderList);
        // Clearing the loading flag lets the next load call through the guard in
        // loadConsultOrderData.
        consultOrderAdapter.setLoadingMore(false);
        // Only the size of this page matters: 20 orders keeps load-more on, while 7 turns it off
        // as the final page.
        consultOrderListView.getListView().setLoadMoreEnabled(orderList.size() >= PAGE_SIZE);
        consultOrderListView.getListView().onRefreshComplete();
        consultOrderListView.getListView().onLoadMoreComplete();
        consultOrderListView.getListView().requestLayout();

        // With rows present, the list is shown and the no-content tip is hidden. With none, the
        // tip replaces the list and the status is set to EMPTY.
        if (consultOrderListView.getListView().getAdapter().getCount() > 0) {
            consultOrderListView.setStatus(CommonListView.ListStatus.IDLE);
            consultOrderView.findViewById(R.id.layoutNoContentTip).setVisibility(View.GONE);
            consultOrderView.findViewById(R.id.refreshableListview).setVisibility(View.VISIBLE);

        } else {
            consultOrderListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.tip_xlistview_no_content);
            consultOrderView.findViewById(R.id.layoutNoContentTip).setVisibility(View.VISIBLE);
            consultOrderView.findViewById(R.id.refreshableListview).setVisibility(View.GONE);
        }

    }


    /**
     * 复诊订单数据
     *
     * @param orderList
     */
    public void updateVisitOrderList(Date date, List<Order> orderList) {
        // A result for a month that is no longer shown is dropped.
        if (date != currentDate) {
            return;
        }
        // Same accumulation, paging and empty-state steps as the consult tab, applied to the visit
        // tab's state.
        if (visitOrderList == null) {
            visitOrderList = orderList;
        } else {
            visitOrderList.addAll(orderList);
        }

        visitOrderPage++;
        visitOrderAdapter.clear();
        visitOrderAdapter.addGroup("", visitOrderList);
        visitOrderAdapter.setLoadingMore(false);
        visitOrderListView.getListView().setLoadMoreEnabled(orderList.size() >= PAGE_SIZE);
        visitOrderListView.getListView().onRefreshComplete();
        visitOrderListView.getListView().onLoadMoreComplete();
        visitOrderListView.getListView().requestLayout();

        if (visitOrderListView.getListView().getAdapter().getCount() > 0) {
            visitOrderListView.setStatus(CommonListView.ListStatus.IDLE);
            visitOrderView.findViewById(R.id.layoutNoContentTip).setVisibility(View.GONE);
            visitOrderView.findViewById(R.id.refreshableListview).setVisibility(View.VISIBLE);
        } else {
            visitOrderListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.tip_xlistview_no_content);
            visitOrderView.findViewById(R.id.layoutNoContentTip).setVisibility(View.VISIBLE);
            visitOrderView.findViewById(R.id.refreshableListview).setVisibility(View.GONE);
        }

    }

    /**
     * 电话订单数据
     *
     * @param orderList
     */
    public void updatePhoneOrderList(Date date, List<Order> orderList) {
        // A result for a month that is no longer shown is dropped.
        if (date != currentDate) {
            return;
        }
        // Same accumulation, paging and empty-state steps as the consult tab, applied to the phone
        // tab's state.
        if (phoneOrderList == null) {
            phoneOrderList = orderList;
        } else {
            phoneOrderList.addAll(orderList);
        }

        phoneOrderPage++;
        phoneOrderAdapter.clear();
        phoneOrderAdapter.addGroup("", phoneOrderList);
        phoneOrderAdapter.setLoadingMore(false);
        phoneOrderListView.getListView().setLoadMoreEnabled(orderList.size() >= PAGE_SIZE);
        phoneOrderListView.getListView().onRefreshComplete();
        phoneOrderListView.getListView().onLoadMoreComplete();
        phoneOrderListView.getListView().requestLayout();

        if (phoneOrderListView.getListView().getAdapter().getCount() > 0) {
            phoneOrderListView.setStatus(CommonListView.ListStatus.IDLE);
            phoneOrderView.findViewById(R.id.layoutNoContentTip).setVisibility(View.GONE);
            phoneOrderView.findViewById(R.id.refreshableListview).setVisibility(View.VISIBLE);
        } else {
            phoneOrderListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.tip_xlistview_no_content);
            phoneOrderView.findViewById(R.id.layoutNoContentTip).setVisibility(View.VISIBLE);
            phoneOrderView.findViewById(R.id.refreshableListview).setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking. Each onResume call is paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    // 定义ViewPager切换监听器
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        // 参数Position 为新的页卡下标
        @Override
        public void onPageSelected(int position) {
            // Fetches a tab only when it has no data yet, either never loaded or cleared by a
            // month change. Returning to a filled tab just recolors the headers.
            currIndex = position;
            if (currIndex == 0 && (consultOrderList == null || consultOrderList.size() == 0)) {
                loadConsultOrderData(false, false);
            } else if (currIndex == 1 && (visitOrderList == null || visitOrderList.size() == 0)) {
                loadVisitOrderData(false, false);
            } else if (currIndex == 2 && (phoneOrderList == null || phoneOrderList.size() == 0)) {
                loadPhoneOrderData(false, false);
            }
            updateIndexTab();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }


}

/*
 * Shows the orders of one calendar month, with the month's order count, total fee and a list of
 * orders. The arrow buttons move currentDate back or forward by a month, and each move goes
 * through initLoadList. That method clears the list, resets the paging state and asks OrderTask
 * for the month's summary. Results come in through the public updateOrderCountInfo and
 * updateOrderList methods. The list adapter is created when the first list arrives and is appended
 * to after that. A scroll listener counts pages as the list reaches its bottom and stops once a
 * short page has marked the month as fully loaded.
 */
package com.torlelio.doctormobile.activity.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.model.Order;
import com.torlelio.doctormobile.task.background.order.OrderTask;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_my_order)
public class MyOrderActivity extends
        BaseActivity implements AbsListView.OnScrollListener {

    public static int PAGE_SIZE = 20;

    @ViewById
    ListView listView;

    @ViewById
    LinearLayout layoutNoContentTip;

    @ViewById
    ImageButton btnLeftArrow;

    @ViewById
    ImageButton btnRightArrow;

    @ViewById
    TextView tvTime;

    @ViewById
    TextView tvOrderCount;

    @ViewById
    TextView tvFeeCount;

    @StringRes(R.string.text_order_count)
    String TEXT_ORDER_COUNT;

    @Bean
    OrderTask orderTask;

    private OrderListAdapter adapter;

    /**
     * Set once a page returns fewer than PAGE_SIZE orders; while true, onScroll stops advancing
     * the page counter.
     */
    private boolean isLoaded = false;

    /**
     * Page counter, 1-based; reset to 1 on every month change and raised by onScroll at the bottom
     * of the list.
     */
    private int page = 1;

    /**
     * Bottom position last counted by onScroll, so repeated scroll callbacks at the same bottom
     * raise the page only once.
     */
    private int preLast;

    /**
     * Month being shown; only its year and month matter for display and for the forward-arrow
     * check.
     */
    private Date currentDate = new Date();

    @AfterViews
    protected void init() {

        initTitle(R.string.title_my_order);

        enableBackButton();

        listView.setOnScrollListener(this);

        // An offset of 0 shows the current month.
        initLoadList(0);
    }

    @ItemClick
    public void listViewItemClicked(Order order) {
        OrderDetailActivity_.intent(this).orderId(order.getId()).start();
    }

    @Click(R.id.btnRightArrow)
    protected void loadNextMonth() {
        initLoadList(1);
    }

    @Click(R.id.btnLeftArrow)
    protected void loadPreviousMonth() {
        initLoadList(-1);
    }

    private void initLoadList(int addMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar.add handles year rollover, so going back one month from January gives December
        // of the previous year.
        calendar.add(Calendar.MONTH, addMonth);

        currentDate = calendar.getTime();
        renderTimeTextView(currentDate);

        enableRightButton();

        // adapter is null until the first list arrives; after that, clearing it keeps the same
        // adapter attached to the list view.
        if (adapter != null)
            adapter.removeAll();

        isLoaded = false;
        page = 1;

        // Only the month summary is requested here.
        orderTask.getMonthOrderCountInfo(currentDate);
    }

    private void enableRightButton() {
        String date = DateDisplay.formatDate2String(currentDate, "yyyyMM");
        String now = DateDisplay.formatDate2String(new Date(), "yyyyMM");
        // Comparing the two yyyyMM strings disables the forward arrow on the current month, so the
        // user can't move into months after it.
        if (date.equals(now)) {
            btnRightArrow.setEnabled(false);
            btnRightArrow.setClickable(false);
        } else {
            btnRightArrow.setEnabled(true);
            btnRightArrow.setClickable(true);
        }
    }

    /**
     * 更新订单数信息
     */
    public void updateOrderCountInfo(int totalOrderCount, double totalPrice) {
        // TEXT_ORDER_COUNT is a format string resource filled with the order count.
        String orderCount = String.format(TEXT_ORDER_COUNT, totalOrderCount);
        tvOrderCount.setText(orderCount);

        // The total is shown with two decimals after the yuan sign, so 1234.5 renders as ￥1234.50.
        tvFeeCount.setText(String.format("￥%1$.2f", totalPrice));
    }

    public void updateOrderList(List<Order> list) {
        // Any page shorter than PAGE_SIZE, an empty one included, marks the month as loaded: 20
        // rows keep paging open, 13 rows close it.
        if (list.size() == 0 || list.size() < PAGE_SIZE) {
            isLoaded = true;
        }

        // The empty-state tip only appears when the first page is empty; an empty later page keeps
        // the orders already shown.
        if (list.size() == 0 && page == 1) {
            showNoOrderTip();
        } else {
            hideNoOrderTip();
        }

        if (adapter == null) {
            // The first list passed in becomes the adapter's own backing list, and later pages are
            // added into it by addOrders.
            adapter = new OrderListAdapter(MyOrderActivity.this, list);
            listView.setAdapter(adapter);
        } else {
            adapter.addOrders(list);
        }
    }

    private void showNoOrderTip() {
        layoutNoContentTip.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void hideNoOrderTip() {
        layoutNoContentTip.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void renderTimeTextView(Date datetime) {
        String timeTextString = DateDisplay
                .formatDate2String(datetime, "yyyy年MM月");
        tvTime.setText(timeTextString);
    }

    /**
     * Adapter over an in-memory order list that can be appended to or emptied, each change
     * followed by a redraw.
     */
    private class OrderListAdapter extends BaseAdapter {
        private Context context;
        private List<Order> list;
        private LayoutInflater layoutInflater;

        public OrderListAdapter(Context context, List<Order> list) {
            this.context = context;
            this.list = list;

            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh row view is inflated, and its holder filled, when no recycled view is given
            // or the given view has no tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = layoutInflater.inflate(
                        R.layout.item_order_list, null);

                viewHolder = new ViewHolder();
                viewHolder.tvCustomerName = (TextView) convertView
                        .findViewById(R.id.tvCustomerName);
                viewHolder.tvOrderDateline = (TextView) convertView
                        .findViewById(R.id.tvOrderDateline);
                viewHolder.tvOrderPrice = (TextView) convertView
                        .findViewById(R.id.tvOrderPrice);
                viewHolder.tvOrderStatus = (TextView) convertView
                        .findViewById(R.id.tvOrderStatus);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Order o = list.get(position);
            String customerName = o.getCustomerName();
            // An empty name or the literal text "null" is replaced by the no-name string resource.
            if (TextUtils.isEmpty(customerName) || customerName.equals("null")) {
                customerName = getString(R.string.title_no_name);
            }

            viewHolder.tvCustomerName.setText(customerName);
            viewHolder.tvOrderDateline.setText(DateDisplay.formatDate2String(o
                    .getDateline(), "yyyy-MM-dd HH:mm"));

            // A price of exactly 0 shows the free label; any other price is formatted like ￥12.50.
            if (o.getPrice() == 0)
                viewHolder.tvOrderPrice.setText(R.string.text_free);
            else
                viewHolder.tvOrderPrice.setText(String.format("￥%1$.2f", o.getPrice()));

            // Status code 5 draws the status text in the error red color; every other status uses
            // the black_fifty color.
            if (o.getStatus() == 5) {
                viewHolder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.error_red));
            } else {
                viewHolder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.black_fifty));
            }
            viewHolder.tvOrderStatus.setText(o.getStatusDesc());

            return convertView;
        }

        /**
         * Appends into the list given to the constructor.
         */
        public void addOrders(List<Order> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        public void removeAll() {
            this.list.clear();
            notifyDataSetChanged();
        }

        private class ViewHolder {
            public TextView tvCustomerName;

            public TextView tvOrderDateline;

            public TextView tvOrderPrice;

            public TextView tvOrderStatus;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isLoaded)
            return;

        // For example, with first visible 15, visible 5 and total 20, the sum is 20, so the last
        // row is on screen.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen == totalItemCount) {
            // onScroll fires many times at the same position, so the page is raised only when the
            // bottom position differs from the one already counted.
            if (preLast != lastInScreen) {
                preLast = lastInScreen;

                ++page;
            }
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

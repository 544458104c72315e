/*
 * Binds an order row with the customer name, a time line, the price and a coloured status text.
 * Row views are reused only when their id matches this layout's root, with child views cached in a
 * ViewHolder tag. The order type decides whether the time line is an exact dateline or a day plus
 * a morning, afternoon or night label built from the create time.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.Order;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class OrderListAdapter extends LoadMoreGroupedAdapter<Order> {
    public OrderListAdapter(Context context) {
        super(context);
    }


    private class ViewHolder {
        public TextView tvCustomerName;
        public TextView tvOrderPrice;
        public TextView tvOrderDateline;
        public TextView tvOrderStatus;
    }

    @Override
    public View getItemView(Order data, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(itemView == null || itemView.getId() != R.id.item_order_list) {
            itemView = inflater.inflate(R.layout.item_order_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvCustomerName =(TextView)itemView.findViewById(R.id.tvCustomerName);
            viewHolder.tvOrderDateline = (TextView)itemView.findViewById(R.id.tvOrderDateline);
            viewHolder.tvOrderPrice= (TextView)itemView.findViewById(R.id.tvOrderPrice);
            viewHolder.tvOrderStatus= (TextView)itemView.findViewById(R.id.tvOrderStatus);
            itemView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)itemView.getTag();
        String customerName = data.getCustomerName();
        // Both an empty name and the literal string "null" fall back to the no-name title.
        if(!TextUtils.isEmpty(customerName) && !customerName.equals("null")){
            customerName = data.getCustomerName();
        }else {
            customerName = context.getString(R.string.title_no_name);
        }
        viewHolder.tvCustomerName.setText(customerName);
        // Type 0 shows the dateline as year-month-day hour:minute. Any other type shows the day of
        // the create time, which is in seconds and scaled to milliseconds.
        if(data.getType() == 0) {
            viewHolder.tvOrderDateline.setText(DateDisplay.formatDate2String(data.getDateline(), "yyyy-MM-dd HH:mm"));
        }else{
            StringBuffer timeBuffer = new StringBuffer();
            timeBuffer.append(DateDisplay.displayDay(new Date(data.getCreateTime() * 1000L)));
            int hour = Integer.parseInt(DateDisplay.formatDate2String(new Date(data.getCreateTime() * 1000L), "HH"));
            // The hour bands are 0 to 12 for morning, 13 to 17 for afternoon and 18 to 23 for
            // night. A 19:05 create time gives hour 19 and the night label.
            if(hour <= 12){
                timeBuffer.append(" "+context.getString(R.string.text_morning));
            } else if (hour > 12 && hour < 18) {
                timeBuffer.append(" "+context.getString(R.string.text_afternoon));
            } else {
                timeBuffer.append(" "+context.getString(R.string.text_night));
            }
            viewHolder.tvOrderDateline.setText(timeBuffer.toString());
        }

        // A price of 0 shows the free text. Any other price shows two decimals after the currency
        // sign, so 12.5 shows as ￥12.50.
        if(data.getPrice() == 0){
            viewHolder.tvOrderPrice.setText(R.string.text_free);
        }else {
            viewHolder.tvOrderPrice.setText(String.format("￥%1$.2f", data.getPrice()));
        }
        // status 5: refused order, highlighted in red
        if(data.getStatus() == 5) {
            viewHolder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.error_red));
        }else{
            // The colour is set in both branches because a reused view would otherwise keep the
            // red of an earlier status 5 order.
            viewHolder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.black_fifty));
        }
        viewHolder.tvOrderStatus.setText(data.getStatusDesc());
        return itemView;
    }

}

/*
 * Binds an order notice row whose own type picks the visit or phone name format, and whose
 * schedule time is shown as a day plus a morning, afternoon or night label. Row views are reused
 * only when their id matches this layout's root, with the two text views cached in a ViewHolder
 * tag.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.OrderNotice;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class OrderOtherNoticeListAdapter extends LoadMoreGroupedAdapter<OrderNotice>{

    public OrderOtherNoticeListAdapter(Context context) {
        super(context);
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvTime;
    }

    @Override
    public View getItemView(OrderNotice data, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(itemView == null || itemView.getId() != R.id.item_order_other_notice_list) {
            itemView = inflater.inflate(R.layout.item_order_other_notice_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvName =(TextView)itemView.findViewById(R.id.tvName);
            viewHolder.tvTime = (TextView)itemView.findViewById(R.id.tvTime);
            itemView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)itemView.getTag();
        // Type 1 uses the visit format and any other type uses the phone format. Either way the
        // customer name is inserted as given, with no empty check.
        if(data.getType() == 1) {
            viewHolder.tvName.setText(String.format(context.getString(R.string.text_visit_order_item_name), data.getCustomerName()));
        }else{
            viewHolder.tvName.setText(String.format(context.getString(R.string.text_phone_order_item_name), data.getCustomerName()));
        }
        StringBuffer timeBuffer = new StringBuffer();
        timeBuffer.append(DateDisplay.displayDay(new Date(data.getScheduleTime() * 1000L)));
        // HH formatting yields 0..23: up to 12 counts as morning, 13 to 17 as afternoon and the
        // rest as night. For example, 08:00 gives morning.
        int hour = Integer.parseInt(DateDisplay.formatDate2String(new Date(data.getScheduleTime() * 1000L), "HH"));
        if(hour <= 12){
            timeBuffer.append(" "+context.getString(R.string.text_morning));
        } else if (hour > 12 && hour < 18) {
            timeBuffer.append(" "+context.getString(R.string.text_afternoon));
        } else {
            timeBuffer.append(" "+context.getString(R.string.text_night));
        }
        // The day and band text fills the schedule time format string.
        viewHolder.tvTime.setText(String.format(context.getString(R.string.text_order_item_schedule_time), timeBuffer.toString()));

        return itemView;
    }
}

/*
 * Binds an order notice row with a customer name line and a schedule time line. The adapter's
 * type, fixed at construction, picks the visit or the phone name format. Unlike the adapters built
 * on the grouped base, it reuses any non-null convertView and just reads its ViewHolder tag back.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.NewBaseListAdapter;
import com.torlelio.doctormobile.model.OrderNoticeModel;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class NewOrderNoticeListAdapter extends NewBaseListAdapter<OrderNoticeModel.OrderNoticeItem>{
    /**
     * A value of 1 selects the visit name format, and any other value selects the phone format.
     */
    private int type;

    public NewOrderNoticeListAdapter(Context mContext,int type) {
        super(mContext);
        this.type = type;
    }

    @Override
    public View getItemView(OrderNoticeModel.OrderNoticeItem item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order_other_notice_list, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty or null name clears the text, so a reused row does not keep the previous
        // customer.
        if (!TextUtils.isEmpty(item.customerName)) {
            if(type == 1) {
                holder.tvName.setText(String.format(mContext.getString(R.string.text_visit_order_item_name), item.customerName));
            }else {
                holder.tvName.setText(String.format(mContext.getString(R.string.text_phone_order_item_name), item.customerName));
            }
        } else {
            holder.tvName.setText("");
        }
        StringBuffer timeBuffer = new StringBuffer();
        timeBuffer.append(DateDisplay.displayDay(new Date(item.scheduleTime * 1000L)));
        // The hour comes from formatting the schedule time (seconds, scaled to milliseconds) with
        // HH and parsing it, so it lies in 0..23.
        int hour = Integer.parseInt(DateDisplay.formatDate2String(new Date(item.scheduleTime * 1000L), "HH"));
        // Hours 0 to 12 count as morning, 13 to 17 as afternoon and 18 to 23 as night. For
        // example, 14:30 gives hour 14 and the afternoon label, while 12:45 still gives morning.
        if (hour <= 12) {
            timeBuffer.append(" "+mContext.getString(R.string.text_morning));
        } else if (hour > 12 && hour < 18) {
            timeBuffer.append(" "+mContext.getString(R.string.text_afternoon));
        } else {
            timeBuffer.append(" "+mContext.getString(R.string.text_night));
        }
        holder.tvTime.setText(String.format(mContext.getString(R.string.text_order_item_schedule_time), timeBuffer.toString()));
        return convertView;
    }

    class ViewHolder{
        TextView tvName;
        TextView tvTime;
    }
}

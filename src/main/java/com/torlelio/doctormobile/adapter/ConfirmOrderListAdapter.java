/*
 * Renders ConfirmOrder items as numbered rows under LoadMoreGroupedAdapter. Each row shows the
 * customer, a ¥ price, a confirm code, the creation time and a schedule date labelled by part of
 * day. Items flagged as deleting get a dark gray background.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.ConfirmOrder;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class ConfirmOrderListAdapter extends LoadMoreGroupedAdapter<ConfirmOrder> {

    public ConfirmOrderListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(ConfirmOrder item, View convertView, ViewGroup parent) {
        // A holder is created on every call, but on reuse it is replaced by the one stored in the
        // view's tag.
        ViewHolder holder = new ViewHolder();

        // Reuses the view only when it is this item layout, since the base adapter can pass other
        // kinds of rows.
        if (convertView == null || convertView.getId() != R.id.item_confirm_order_list) {
            convertView = inflater.inflate(R.layout.item_confirm_order_list, parent, false);

            holder.layoutContent = (RelativeLayout) convertView.findViewById(R.id.layoutContent);
            holder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
            holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvConfirmCode = (TextView) convertView.findViewById(R.id.tvConfirmCode);
            holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
            holder.tvScheduleTime = (TextView) convertView.findViewById(R.id.tvScheduleTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.tvPosition.setText(item.getPosition() + ".");
        holder.tvCustomerName.setText(item.getCustomerName());
        holder.tvPrice.setText("¥" + item.getPrice());
        holder.tvConfirmCode.setText(item.getConfirmCode());
        // Both timestamps are treated as seconds and converted to milliseconds with 1000L.
        holder.tvCreateTime.setText(DateDisplay.formatDate2String(new Date(item.getCreateTime() * 1000L),"yyyy-MM-dd HH:mm"));
        StringBuffer scheduleTimeBuffer = new StringBuffer();
        Date scheduleDate = new Date(item.getScheduleTime() * 1000L);
        scheduleTimeBuffer.append(DateDisplay.formatDate2String(scheduleDate,"yyyy-MM-dd") + " ");
        // The hour comes from formatting the date with "HH", giving 0–23. Example: 14:30 fails
        // hour < 12, passes hour < 18, and shows the date followed by the afternoon text.
        int hour = Integer.parseInt(DateDisplay.formatDate2String(scheduleDate,"HH"));
        if (hour < 12) {
            scheduleTimeBuffer.append(context.getString(R.string.text_morning));
        } else if (hour < 18) {
            scheduleTimeBuffer.append(context.getString(R.string.text_afternoon));
        } else {
            scheduleTimeBuffer.append(context.getString(R.string.text_night));
        }
        holder.tvScheduleTime.setText(scheduleTimeBuffer.toString());

        // The background is set in both branches because recycled views keep whatever colour their
        // last item had.
        if (item.isDeleting()) {
            holder.layoutContent.setBackgroundResource(R.color.dark_gray);
        } else {
            holder.layoutContent.setBackgroundResource(R.drawable.sel_cell_white_bg);
        }

        return convertView;
    }

    private class ViewHolder {
        RelativeLayout layoutContent;
        TextView tvPosition;
        TextView tvCustomerName;
        TextView tvPrice;
        TextView tvConfirmCode;
        TextView tvCreateTime;
        TextView tvScheduleTime;
    }
}

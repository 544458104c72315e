/*
 * Binds consultation history items to rows of a load-more grouped list, each showing the item's
 * formatted date and its fee.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.ChatHistory;

/**
 * 咨询历史列表数据适配器
 */
public class ChatHistoryListAdapter extends LoadMoreGroupedAdapter<ChatHistory> {

    public ChatHistoryListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(ChatHistory item, View convertView, ViewGroup parent) {
        // Reuses a recycled view only when its root id matches this row layout; otherwise it
        // inflates a new one and stores its holder as the tag.
        if (convertView == null || convertView.getId() != R.id.item_chat_history_list) {
            convertView = inflater.inflate(R.layout.item_chat_history_list, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvDateline = (TextView) convertView.findViewById(R.id.tvDateline);
            viewHolder.tvOrderPrice = (TextView) convertView.findViewById(R.id.tvOrderPrice);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.tvDateline.setText(item.getDatelineFormated());
        // A fee of exactly zero shows the free label; any other fee is rounded to two decimals
        // after the yuan sign, e.g. 25 shows ￥25.00.
        if (item.getFee() == 0)
            viewHolder.tvOrderPrice.setText(R.string.text_free);
        else {
            String orderPrice = String.format("%1$.2f", item.getFee());
            viewHolder.tvOrderPrice.setText("￥" + orderPrice);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvDateline;
        TextView tvOrderPrice;
    }
}

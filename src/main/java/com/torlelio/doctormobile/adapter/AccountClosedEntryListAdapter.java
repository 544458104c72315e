/*
 * Renders one row per month of closed account settlements in a load-more grouped list, showing
 * each AccountInfo's month as yyyy.MM and its sum as a yuan amount.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.AccountInfo;
import com.torlelio.doctormobile.util.DateDisplay;

/**
 * 按月显示结算
 */
public class AccountClosedEntryListAdapter extends LoadMoreGroupedAdapter<AccountInfo> {

    public AccountClosedEntryListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(AccountInfo item, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A recycled view is reused only when it carries a tag, which is the holder set below;
        // otherwise the row layout is inflated and both text views are looked up once.
        if (convertView != null && convertView.getTag() != null)
            viewHolder = (ViewHolder) convertView.getTag();
        else {
            convertView = inflater.inflate(R.layout.item_closed_account_month, parent, false);
            viewHolder.tvDateline = (TextView) convertView.findViewById(R.id.tvDateline);
            viewHolder.tvIncome = (TextView) convertView.findViewById(R.id.tvIncome);
            convertView.setTag(viewHolder);
        }

        viewHolder.tvDateline.setText(DateDisplay.formatDate2String(item.getDateline(), "yyyy.MM"));

        // Rounds the sum to two decimals, e.g. 1234.5 becomes 1234.50, before the yuan sign is
        // prefixed.
        String income = String.format("%1$.2f", item.getSum());
        viewHolder.tvIncome.setText("￥" + income);

        return convertView;
    }

    private class ViewHolder {
        public TextView tvDateline;
        public TextView tvIncome;
    }
}

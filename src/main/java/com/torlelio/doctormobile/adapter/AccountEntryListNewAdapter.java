/*
 * Shows the same two kinds of account rows as the older list adapter, monthly summaries and single
 * records, but inside a load-more grouped list that hands each item to getItemView. Each item is
 * routed by isSummery to a builder that reuses a recycled view only when its root id matches that
 * builder's own layout. The type from the constructor decides the colour of summary totals.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.AccountEntry;
import com.torlelio.doctormobile.util.DateDisplay;

/**
 * 账户结算新版本
 */
public class AccountEntryListNewAdapter extends LoadMoreGroupedAdapter<AccountEntry> {

    /**
     * Compared with AccountEntryListAdapter.CLOSED_ACCOUNT; that value gives dark summary totals,
     * and anything else gives green.
     */
    private int type;

    public AccountEntryListNewAdapter(Context context, int type) {
        super(context);

        this.type = type;
    }

    @Override
    public View getItemView(AccountEntry item, View convertView, ViewGroup parent) {
        return item.isSummery() ? this.createSummeryView(convertView, item, parent)
                : this.createEntryView(convertView, item, parent);
    }

    private View createSummeryView(View convertView, AccountEntry entry, ViewGroup parent) {
        SummeryViewHolder viewHolder;
        // Both row kinds come through the same getItemView, so a recycled view may be an entry row
        // or some other view; checking the root id against the summary layout means the tag cast
        // below only runs on views this method built.
        if (convertView == null || convertView.getId() != R.id.item_account_summery) {
            viewHolder = new SummeryViewHolder();
            convertView = inflater.inflate(R.layout.item_account_summery, parent, false);
            viewHolder.tvDateline = (TextView) convertView.findViewById(R.id.tvDateline);
            viewHolder.tvIncome = (TextView) convertView.findViewById(R.id.tvIncome);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SummeryViewHolder) convertView.getTag();
        }

        viewHolder.tvDateline.setText(DateDisplay.formatDate2String(entry.getDateline(), "yyyy.MM"));
        viewHolder.tvIncome.setText(String.format("￥%1$.2f", entry.getPrice()));

        if (this.type == AccountEntryListAdapter.CLOSED_ACCOUNT)
            viewHolder.tvIncome.setTextColor(this.context.getResources().getColor(R.color.black_eighty));
        else
            viewHolder.tvIncome.setTextColor(this.context.getResources().getColor(R.color.green_account));

        return convertView;
    }

    private View createEntryView(View convertView, AccountEntry entry, ViewGroup parent) {
        EntryViewHolder viewHolder;
        // Same reuse rule as for summaries, keyed on the entry layout's root id.
        if (convertView == null || convertView.getId() != R.id.item_account_list) {
            viewHolder = new EntryViewHolder();
            convertView = inflater.inflate(R.layout.item_account_list, parent, false);
            viewHolder.tvDateline = (TextView) convertView.findViewById(R.id.tvDateline);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EntryViewHolder) convertView.getTag();
        }

        // Entry rows show the full date and time, while summaries show only year and month.
        viewHolder.tvDateline.setText(DateDisplay.formatDate2String(entry.getDateline(), "yyyy.MM.dd HH:mm"));
        viewHolder.tvName.setText(entry.getCustomerName());
        // Price rounded to two decimals after the yuan sign, e.g. 8 gives ￥8.00.
        viewHolder.tvPrice.setText(String.format("￥%1$.2f", entry.getPrice()));
        viewHolder.tvTitle.setText(entry.getTitle());

        return convertView;
    }

    private class EntryViewHolder {
        TextView tvTitle;
        TextView tvPrice;
        TextView tvDateline;
        TextView tvName;
    }

    private class SummeryViewHolder {
        TextView tvDateline;
        TextView tvIncome;
    }
}

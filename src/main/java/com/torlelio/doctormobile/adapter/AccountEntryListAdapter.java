/*
 * Plain list adapter over a mutable list of AccountEntry that mixes two row kinds: summary rows
 * showing a month and total, and entry rows showing the date, customer name, title and price of
 * one record. getView dispatches on isSummery, and getItemViewType reports the same split so the
 * list recycles each kind separately. The type passed at construction only changes the colour of
 * the summary total. The list can be appended to, swapped out or have one entry's price changed,
 * and each of these is followed by a refresh.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.model.AccountEntry;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.List;

public class AccountEntryListAdapter extends BaseAdapter {

    private List<AccountEntry> list;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Values for the type argument; CLOSED_ACCOUNT selects the dark summary colour, and any other
     * value selects the green one.
     */
    public static final int OPEN_ACCOUNT = 1;
    public static final int CLOSED_ACCOUNT = 2;
    private int type;

    public AccountEntryListAdapter(Context context, List<AccountEntry> list,
                                   int type) {
        this.type = type;
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 2 (汇总和每条记录)
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 记录显示类型
     */
    @Override
    public int getItemViewType(int position) {
        AccountEntry entry = this.list.get(position);
        // Summary rows are type 0 and entries type 1, matching the count of 2 above; because the
        // list recycles per type, a convertView passed to either create method was built by that
        // same method, so the tag cast there matches.
        return entry.isSummery() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountEntry entry = this.list.get(position);
        return entry.isSummery() ? this.createSummeryView(convertView, entry)
                : this.createEntryView(convertView, entry);
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it show after the next
     * refresh.
     */
    public List<AccountEntry> getDataSource() {
        return this.list;
    }

    private View createSummeryView(View convertView, AccountEntry entry) {
        SummeryViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SummeryViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.item_account_summery, null);
            viewHolder.tvDateline = (TextView) convertView
                    .findViewById(R.id.tvDateline);
            viewHolder.tvIncome = (TextView) convertView
                    .findViewById(R.id.tvIncome);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SummeryViewHolder) convertView.getTag();
        }

        // Summary rows show only year and month, while entry rows below show the full date and
        // time.
        viewHolder.tvDateline.setText(DateDisplay.formatDate2String(
                entry.getDateline(), "yyyy.MM"));
        // Formats the total to two decimals after the yuan sign, e.g. 99.5 gives ￥99.50.
        viewHolder.tvIncome.setText(String.format("￥%1$.2f", entry.getPrice()));

        if (this.type == AccountEntryListAdapter.CLOSED_ACCOUNT)
            viewHolder.tvIncome.setTextColor(context.getResources().getColor(
                    R.color.black_eighty));
        else
            viewHolder.tvIncome.setTextColor(context.getResources().getColor(
                    R.color.green_account));

        return convertView;
    }

    private View createEntryView(View convertView, AccountEntry entry) {
        EntryViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new EntryViewHolder();

            convertView = layoutInflater.inflate(R.layout.item_account_list,
                    null);
            viewHolder.tvDateline = (TextView) convertView
                    .findViewById(R.id.tvDateline);
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tvName);
            viewHolder.tvPrice = (TextView) convertView
                    .findViewById(R.id.tvPrice);
            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tvTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EntryViewHolder) convertView.getTag();
        }

        viewHolder.tvDateline.setText(DateDisplay.formatDate2String(
                entry.getDateline(), "yyyy.MM.dd HH:mm"));
        viewHolder.tvName.setText(entry.getCustomerName());
        viewHolder.tvPrice.setText(String.format("￥%1$.2f", entry.getPrice()));
        viewHolder.tvTitle.setText(entry.getTitle());

        return convertView;
    }

    public void addEntryList(List<AccountEntry> entryList) {
        // Appends to the list object currently held, which is the one passed to the constructor or
        // to the last update, so the caller's list changes too.
        this.list.addAll(entryList);
        this.notifyDataSetChanged();
    }

    public void updateAccountEntryList(List<AccountEntry> entryList) {
        // Replaces the held reference without copying, so later appends go into this new list
        // object.
        this.list = entryList;
        this.notifyDataSetChanged();
    }

    public void updateAccountEntryIncome(int position, double income) {
        // Changes the price of the entry at position in place; position must be within the list or
        // get throws.
        AccountEntry entry = this.list.get(position);
        entry.setPrice(income);
        this.notifyDataSetChanged();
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

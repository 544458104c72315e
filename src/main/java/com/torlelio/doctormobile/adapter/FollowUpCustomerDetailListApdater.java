/*
 * Binds one follow-up detail row in a grouped, load-more list: the row's text, a section heading
 * or blank spacer, and two optional dates. getItemView reuses a row view only when its id matches
 * this layout's root, and keeps the child views in a ViewHolder stored as the view's tag. The item
 * type picks the heading, and each date is shown only when its timestamp is non-zero.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.FollowUpDetail;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class FollowUpCustomerDetailListApdater extends LoadMoreGroupedAdapter<FollowUpDetail> {

    public FollowUpCustomerDetailListApdater(Context context) {
        super(context);
    }

    private class ViewHolder {
        TextView tvItemTitle;
        TextView tvContent;
        TextView tvSendTime;
        TextView tvRecheckTime;
        TextView tvSendInfo;
        TextView tvRecheckInfo;
        View viewItemEmptyHeader;
    }

    @Override
    public View getItemView(FollowUpDetail data, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null view, or one inflated from another layout with a different root id, is replaced
        // by a fresh inflate. The layout's root must carry this id or no view is ever reused.
        if(itemView == null || itemView.getId() != R.id.item_follow_up_customer_detail_list) {
            itemView = inflater.inflate(R.layout.item_follow_up_customer_detail_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvItemTitle = (TextView)itemView.findViewById(R.id.tvItemTitle);
            viewHolder.tvContent = (TextView)itemView.findViewById(R.id.tvContent);
            viewHolder.tvSendTime = (TextView)itemView.findViewById(R.id.tvSendTime);
            viewHolder.tvRecheckTime = (TextView)itemView.findViewById(R.id.tvRecheckTime);
            viewHolder.tvSendInfo = (TextView)itemView.findViewById(R.id.tvSendInfo);
            viewHolder.tvRecheckInfo = (TextView)itemView.findViewById(R.id.tvRecheckInfo);
            viewHolder.viewItemEmptyHeader = itemView.findViewById(R.id.viewItemEmptyHeader);
            itemView.setTag(viewHolder);
        }

        // The holder is read back in both branches, so a reused view gets the holder created when
        // it was first inflated.
        viewHolder = (ViewHolder)itemView.getTag();

        // Type 0 shows the blank spacer instead of a title, and types 1 and 2 show one of two
        // headings. Any other value leaves both views as the reused row had them.
        if(data.getItemType() == 0){
            viewHolder.tvItemTitle.setVisibility(View.GONE);
            viewHolder.viewItemEmptyHeader.setVisibility(View.VISIBLE);
        }else if(data.getItemType() == 1){
            viewHolder.tvItemTitle.setVisibility(View.VISIBLE);
            viewHolder.viewItemEmptyHeader.setVisibility(View.GONE);
            viewHolder.tvItemTitle.setText(context.getResources().getString(R.string.text_un_finish_follow_up));
        }else if(data.getItemType() == 2){
            viewHolder.tvItemTitle.setVisibility(View.VISIBLE);
            viewHolder.viewItemEmptyHeader.setVisibility(View.GONE);
            viewHolder.tvItemTitle.setText(context.getResources().getString(R.string.text_finished_follow_up));
        }

        viewHolder.tvContent.setText(data.getText());
        // A zero plan time hides the label and date with INVISIBLE rather than GONE, so the row
        // keeps its space. Non-zero values are seconds, and the 1000L factor makes the millisecond
        // product long: 1,700,000,000 s becomes 1,700,000,000,000 ms, beyond the int range.
        if(data.getPlanTime() != 0) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendInfo.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(DateDisplay.formatDate2String(new Date(data.getPlanTime() * 1000L), "yyyy-MM-dd"));
        }else{
            viewHolder.tvSendInfo.setVisibility(View.INVISIBLE);
            viewHolder.tvSendTime.setVisibility(View.INVISIBLE);
        }
        // The recheck time follows the same rule as the plan time: zero hides both views,
        // otherwise the date shows as year-month-day.
        if(data.getRecheckTime() != 0) {
            viewHolder.tvRecheckInfo.setVisibility(View.VISIBLE);
            viewHolder.tvRecheckTime.setVisibility(View.VISIBLE);
            viewHolder.tvRecheckTime.setText(DateDisplay.formatDate2String(new Date(data.getRecheckTime() * 1000L), "yyyy-MM-dd"));
        }else{
            viewHolder.tvRecheckInfo.setVisibility(View.INVISIBLE);
            viewHolder.tvRecheckTime.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

}

/*
 * Binds a follow-up template row that shows its date and text. A row view is reused only when its
 * id matches this layout's root, and its two text views are cached in a ViewHolder tag.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.FollowUpTemplate;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class FollowUpTemplateListAdapter extends LoadMoreGroupedAdapter<FollowUpTemplate> {

    public FollowUpTemplateListAdapter(Context context) {
        super(context);
    }

    private class ViewHolder {
        TextView tvTime;
        TextView tvContent;
    }

    @Override
    public View getItemView(FollowUpTemplate data, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(itemView == null || itemView.getId() != R.id.item_follow_up_template_list) {
            itemView = inflater.inflate(R.layout.item_follow_up_template_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvTime = (TextView)itemView.findViewById(R.id.tvTime);
            viewHolder.tvContent = (TextView)itemView.findViewById(R.id.tvContent);
            itemView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder)itemView.getTag();
        // A zero create time means no date, so the time text is not set and a reused row keeps its
        // previous date. Otherwise the seconds value becomes milliseconds and shows as
        // year-month-day.
        if(data.getCreateTime() != 0){
            viewHolder.tvTime.setText(DateDisplay.formatDate2String(new Date(data.getCreateTime() * 1000L), "yyyy-MM-dd"));
        }
        viewHolder.tvContent.setText(data.getText());
        return itemView;
    }



}

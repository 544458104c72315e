/*
 * Binds a mass-message row with its send time, recipients and text. Row views are reused only when
 * their id matches this layout's root, with child views cached in a ViewHolder tag.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.MassDetail;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class MassListAdapter extends LoadMoreGroupedAdapter<MassDetail> {

    public MassListAdapter(Context context) {
        super(context);
    }


    private class ViewHolder {
        TextView tvCustomers;
        TextView tvTime;
        TextView tvText;

    }

    @Override
    public View getItemView(MassDetail data, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(itemView == null || itemView.getId() != R.id.item_mass_list) {
            itemView = inflater.inflate(R.layout.item_mass_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvCustomers = (TextView)itemView.findViewById(R.id.tvCustomers);
            viewHolder.tvTime =(TextView)itemView.findViewById(R.id.tvTime);
            viewHolder.tvText = (TextView)itemView.findViewById(R.id.tvText);
            itemView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)itemView.getTag();

        // The create time is in seconds, so DateDisplay.display receives it multiplied into
        // milliseconds.
        viewHolder.tvTime.setText(DateDisplay.display(new Date(data.getCreateTime() * 1000L)));
        // Above two recipients, the customers text is followed by the send count through the
        // format string, so a count of 5 puts 5 after the names. With 2 or fewer, the customers
        // text is shown alone.
        if(data.getSendCount() > 2){
            viewHolder.tvCustomers.setText(String.format("%s等%d人",data.getCustomers(),data.getSendCount()));
        }else{
            viewHolder.tvCustomers.setText(data.getCustomers());
        }
        viewHolder.tvText.setText(data.getText());
        return itemView;
    }

}

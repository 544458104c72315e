/*
 * Binds a phone consultation slot row: a 1-based slot number, the time range, a call limit, a
 * repeat text and an on/off switch image. Row views are reused only when their id matches this
 * layout's root, with child views cached in a ViewHolder tag. Tapping the switch reports the
 * slot's position to the listener registered through setOnSwitchClickListener.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.PhoneDetail;

import java.text.DecimalFormat;

public class PhoneListAdapter extends LoadMoreGroupedAdapter<PhoneDetail> {

    /**
     * The listener receives the item's own position value, not the adapter row index.
     */
    public static interface OnSwitchClickListener {
        public void onClick(int phonePosition);
    }

    private OnSwitchClickListener onSwitchClickListener;

    /**
     * The listener must be set before any switch is tapped, since the click handler calls it
     * without a null check.
     */
    public void setOnSwitchClickListener(OnSwitchClickListener onSwitchClickListener) {
        this.onSwitchClickListener = onSwitchClickListener;
    }

    public PhoneListAdapter(Context context) {
        super(context);
    }


    private class ViewHolder {
        TextView tvPositionTag;
        TextView tvTime;
        TextView tvRepeatTime;
        TextView tvCallLimit;
        ImageView imgVisitOn;
    }

    @Override
    public View getItemView(PhoneDetail data, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (itemView == null || itemView.getId() != R.id.item_phone_list) {
            itemView = inflater.inflate(R.layout.item_phone_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvPositionTag = (TextView) itemView.findViewById(R.id.tvPositionTag);
            viewHolder.tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            viewHolder.tvRepeatTime = (TextView) itemView.findViewById(R.id.tvRepeatTime);
            viewHolder.tvCallLimit = (TextView) itemView.findViewById(R.id.tvCallLimit);
            viewHolder.imgVisitOn = (ImageView) itemView.findViewById(R.id.imgVisitOn);
            itemView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) itemView.getTag();
        // The position is 0-based, so slot 0 is shown as 1.
        viewHolder.tvPositionTag.setText(String.valueOf(data.getPosition()+1));

        // The 00 pattern pads each part to two digits. A start of 510 gives 510/60 = 8 and 510%60
        // = 30, shown as 08:30.
        DecimalFormat mFormat = new DecimalFormat("00");

        // start and end times are minutes of the day
        viewHolder.tvTime.setText(String.format("%s:%s-%s:%s", mFormat.format(data.getStartTime()/60), mFormat.format(data.getStartTime()%60), mFormat.format(data.getEndTime()/60),mFormat.format(data.getEndTime()%60)));
        viewHolder.tvCallLimit.setText(context.getString(R.string.text_phone_limit_num_info)+data.getCallLimit()+context.getString(R.string.text_phone_limit_num_unit));
        viewHolder.tvRepeatTime.setText(data.getRepeatTime());
        // The switch image's selected state mirrors whether the slot is enabled.
        viewHolder.imgVisitOn.setSelected(data.isEnabled());
        // The click listener is replaced on each bind and captures this item's position, so a
        // reused view reports the row it now shows.
        final int position = data.getPosition();
        viewHolder.imgVisitOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchClickListener.onClick(position);
            }
        });
        return itemView;
    }

}

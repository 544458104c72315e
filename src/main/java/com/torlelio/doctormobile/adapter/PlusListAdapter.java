/*
 * Binds an appointment row with the customer's round avatar, name and schedule time, and lays a
 * cover over rows whose time is not in the future. Row views are reused only when their id matches
 * this layout's root, with child views cached in a ViewHolder tag. One ImageLoaderManager per
 * adapter loads the avatars.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.Plus;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class PlusListAdapter extends LoadMoreGroupedAdapter<Plus> {
    private ImageLoaderManager imageLoaderManager;
    public PlusListAdapter(Context context) {
        super(context);
        imageLoaderManager = new ImageLoaderManager();
    }


    private class ViewHolder {
        ImageView imgAvatar;
        TextView tvName;
        TextView tvScheduleTime;
        View viewCover;
    }

    @Override
    public View getItemView(Plus data, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (itemView == null || itemView.getId() != R.id.item_plus_list) {
            itemView = inflater.inflate(R.layout.item_plus_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            viewHolder.tvName = (TextView) itemView.findViewById(R.id.tvName);
            viewHolder.tvScheduleTime = (TextView) itemView.findViewById(R.id.tvScheduleTime);
            viewHolder.viewCover = itemView.findViewById(R.id.viewCover);
            itemView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) itemView.getTag();
        StringBuffer buffer = new StringBuffer();
        // The date part is year-month-day plus a space, followed by a period label that is picked
        // from the hour and written as a literal string, not a resource.
        buffer.append(DateDisplay.formatDate2String(new Date(data.getScheduleTime() * 1000L), "yyyy-MM-dd")+" ");
        String hourDate = DateDisplay.formatDate2String(new Date(data.getScheduleTime() * 1000L), "HH");
        // An empty hour string skips the label and avoids calling parseInt on empty text.
        // Otherwise hours 0 to 12 give the first label, 13 to 17 the second, and 18 to 23 the
        // third.
        if(!TextUtils.isEmpty(hourDate)) {
            int hour = Integer.parseInt(hourDate);
            if (hour <= 12) {
                buffer.append("上午");
            } else if (hour > 12 && hour < 18) {
                buffer.append("下午");
            } else {
                buffer.append("晚上");
            }
        }
        viewHolder.tvScheduleTime.setText(buffer.toString());
        // An empty avatar clears the image, so a reused row does not show another customer's
        // picture. Otherwise the URL gets the suffix 96 unless it already ends with it, so "abc"
        // becomes "abc96".
        if (!TextUtils.isEmpty(data.getAvatar())) {
            String headImgUrl = "";
            if (data.getAvatar().endsWith("96")) {
                headImgUrl = data.getAvatar();
            } else {
                headImgUrl = data.getAvatar() + "96";
            }
            imageLoaderManager.displayRoundImage(context, viewHolder.imgAvatar, headImgUrl, 30, true);
        } else {
            viewHolder.imgAvatar.setImageDrawable(null);
        }
        viewHolder.tvName.setText(data.getCustomerName());

        // past appointments are covered
        if (data.getScheduleTime() * 1000L > new Date().getTime()) {
            // The schedule time in seconds is scaled to milliseconds and compared with now. A time
            // one hour ahead hides the cover, while a time equal to or before now shows it.
            viewHolder.viewCover.setVisibility(View.GONE);
        } else {
            viewHolder.viewCover.setVisibility(View.VISIBLE);
        }
        return itemView;

    }

}

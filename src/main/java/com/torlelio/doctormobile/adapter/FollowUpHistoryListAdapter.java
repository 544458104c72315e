/*
 * Binds one follow-up history row: a relative creation time, plus the contact's round avatar and
 * name when a contact is present. Row views are reused only when their id matches this layout's
 * root, with child views cached in a ViewHolder tag. One ImageLoaderManager, created per adapter,
 * loads every avatar.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.FollowUpHistory;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class FollowUpHistoryListAdapter extends LoadMoreGroupedAdapter<FollowUpHistory>{

    private ImageLoaderManager imageLoaderManager;

    public FollowUpHistoryListAdapter(Context context) {
        super(context);
        imageLoaderManager = new ImageLoaderManager();
    }

    private class ViewHolder {
        ImageView imgAvatar;
        TextView tvName;
        TextView tvCreateTime;
    }

    @Override
    public View getItemView(FollowUpHistory data, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(itemView == null || itemView.getId() != R.id.item_follow_up_history_list) {
            itemView = inflater.inflate(R.layout.item_follow_up_history_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgAvatar = (ImageView)itemView.findViewById(R.id.imgAvatar);
            viewHolder.tvName = (TextView)itemView.findViewById(R.id.tvName);
            viewHolder.tvCreateTime = (TextView)itemView.findViewById(R.id.tvCreateTime);
            itemView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)itemView.getTag();
        // The create time is in seconds and is scaled to milliseconds with a long factor before
        // DateDisplay.display turns it into text.
        viewHolder.tvCreateTime.setText(DateDisplay.display(new Date(data.getCreateTime()*1000L)));
        CustomerContact contact = data.getContact();
        // With no contact, the avatar and name are left untouched, so a reused row keeps what it
        // last showed.
        if(contact != null){
            String headUrl = "";
            // The avatar URL gets the suffix 96 unless it already ends with it: "abc" becomes
            // "abc96", and "abc96" stays as is.
            if (contact.getAvatar().endsWith("96")) {
                headUrl = contact.getAvatar();
            } else {
                headUrl = contact.getAvatar() + "96";
            }
            imageLoaderManager.displayRoundImage(context, viewHolder.imgAvatar, headUrl, 30, true);
            viewHolder.tvName.setText(contact.getName());
        }
        return itemView;
    }
}

/*
 * Binds CommendUser items to rows under LoadMoreGroupedAdapter, whose inflater and context it
 * uses. Each row shows a name and a formatted time. The avatar is fetched as a file through
 * ChatImageManager and then shown rounded by ImageLoaderManager. A view tag guards against results
 * arriving after a row has been recycled.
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
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.CommendUser;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

public class CommendUserListAdapter extends LoadMoreGroupedAdapter<CommendUser> {


    private ImageLoaderManager imageLoaderManager;
    private ChatImageManager chatImageManager;


    public CommendUserListAdapter(Context context) {
        super(context);
        imageLoaderManager = new ImageLoaderManager();
        chatImageManager = new ChatImageManager(context);
    }

    @Override
    public View getItemView(CommendUser item, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is this item layout, since the base adapter can
        // pass other kinds of rows.
        if (convertView == null || convertView.getId() != R.id.item_commend_user_list) {
            convertView = inflater.inflate(R.layout.item_commend_user_list, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);


            convertView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvName.setText(item.getName());
        // The time is treated as seconds and multiplied by 1000L, so the millisecond value is
        // computed in long arithmetic.
        holder.tvTime.setText(DateDisplay.display(new Date(item.getTime() * 1000L)));

        if(!TextUtils.isEmpty(item.getAvatar())) {
            // The avatar URL is wrapped in a TalkDetail shaped like an image message (type 2,
            // cached 1), which is what loadImageResource accepts.
            TalkDetail imageMessage = new TalkDetail();
            imageMessage.setId(0L);
            imageMessage.setDateline(new Date());
            imageMessage.setContent(item.getAvatar());
            imageMessage.setCached(1);
            imageMessage.setType(2);
            final String avatar = item.getAvatar();
            // Records which avatar this row currently wants; the callback compares against it.
            holder.imgAvatar.setTag(R.id.imgAvatar, avatar);
            chatImageManager.loadImageResource(imageMessage, new ChatImageManager.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(boolean success, long talkId, String filePath) {
                    // If the row was rebound to another user or to no avatar before the load
                    // finished, the late result is dropped.
                    if (!avatar.equals(holder.imgAvatar.getTag(R.id.imgAvatar))) {
                        return;
                    }
                    if (!success) {
                        holder.imgAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_user_default));
                        return;
                    }
                    imageLoaderManager.displayRoundImage(context, holder.imgAvatar,
                            "file:///" + filePath,
                            30, true);
                }
            });
        } else {
            // Clearing the tag makes any pending load for the previous item discard its result.
            holder.imgAvatar.setTag(R.id.imgAvatar, null);
            holder.imgAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_user_default));
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imgAvatar;
        TextView tvName;
        TextView tvTime;
    }
}

package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.TalkSession;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.List;

/**
 * One row per TalkSession: avatar, last message, time, unread badge and paid or free icon.
 */
public class ChatSessionAdapter extends BaseAdapter {

    private List<TalkSession> list;
    private Context context;
    private ImageLoaderManager imageLoaderManager;

    /**
     * Leaves list null; getCount throws until updateChatSessions supplies a list.
     */
    public ChatSessionAdapter() {

    }

    public ChatSessionAdapter(Context context, List<TalkSession> list) {
        super();
        this.context = context;
        this.list = list;
        imageLoaderManager = new ImageLoaderManager();
    }

    public void updateChatSessions(List<TalkSession> list) {
        // Keeps the caller's list itself, so removeSession changes that list too.
        this.list = list;
        notifyDataSetChanged();
    }

    public List<TalkSession> getChatSessions() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell sessions apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        ViewHolder holder = new ViewHolder();

        TalkSession session = list.get(position);

        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_session, parent, false);
            holder.imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
            holder.tvNotice = (TextView) view.findViewById(R.id.tvNotice);
            holder.imgPrice = (ImageView) view.findViewById(R.id.imgPrice);
            holder.tvSendTime = (TextView) view.findViewById(R.id.tvSendTime);
            view.setTag(holder);
        }
        holder.tvName.setText(session.getCname());
        holder.tvContent.setText(session.getLasttalk());
        holder.tvSendTime.setText(DateDisplay.display(session.getDateline()));
        String avatar;
        // Appends "96" unless it is already there: ".../a" becomes ".../a96", and ".../a96" is
        // left as is. A null avatar throws here.
        if (session.getAvatar().endsWith("96")) {
            avatar = session.getAvatar();
        } else {
            avatar = session.getAvatar() + "96";
        }
        imageLoaderManager.displayRoundImage(context, holder.imgAvatar,
                avatar,
                30, true);

        // Both branches set visibility because a recycled row keeps the badge of the last session
        // it showed. An unread count of zero or below hides the badge.
        if (session.getUnread() > 0) {
            holder.tvNotice.setVisibility(View.VISIBLE);
            holder.tvNotice.setText(String.valueOf(session.getUnread()));
        } else {
            holder.tvNotice.setVisibility(View.GONE);
        }
        // Type 1 shows the paid icon; any other value shows the free one.
        holder.imgPrice.setImageResource(session.getType() == 1 ? R.drawable.icon_chat_payed : R.drawable.icon_chat_free);
        return view;
    }

    private class ViewHolder {
        public ImageView imgAvatar;
        public TextView tvName;
        public TextView tvContent;
        public TextView tvNotice;
        public ImageView imgPrice;
        public TextView tvSendTime;
    }

    public void removeSession(long id) {
        // Removes only the first match, and refreshes only when something was removed.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            list.remove(index);
            notifyDataSetChanged();
        }
    }


}

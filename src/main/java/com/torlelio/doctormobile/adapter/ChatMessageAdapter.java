/*
 * Holds one chat conversation as a flat list in which date-tip rows are mixed with messages, and
 * renders it in a ListView. Date tips are built as TalkDetail entries by createDateTip. They go
 * before the first message and wherever two neighbouring messages are more than five minutes
 * apart: datedMessages does this for whole batches, appendMessage for single messages.
 * getItemViewType keeps left/right and text/image/voice cells in separate recycling pools. Every
 * notifyDataSetChanged also reports the row count, tips included, to the OnChatNoContentListener.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.custom.view.ChatMessageImageView;
import com.torlelio.doctormobile.custom.view.ChatMessageTextView;
import com.torlelio.doctormobile.custom.view.ChatMessageView;
import com.torlelio.doctormobile.custom.view.ChatMessageVoiceView;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.span.LinkRouteSpan;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Display list including the inserted date-tip rows, so its size and positions differ from the
     * raw message list passed in.
     */
    private List<TalkDetail> list;
    private String userAvatar;
    private String customerAvatar;
    private ChatMessageAdapter.OnChatNoContentListener onChatNoContentListener;

    public void setOnChatNoContentListener(OnChatNoContentListener onChatNoContentListener){
        this.onChatNoContentListener=onChatNoContentListener;
    }

    /**
     * Values 1–3 equal a message's raw type; 4–6 are that type plus 3 for own messages, matching
     * the sum in getItemViewType.
     */
    public interface ICellViewType {

        public static final int CELL_TYPE_TIP = 0; //标签栏,在这里是日期栏

        public static final int CELL_TYPE_TEXT_LEFT = 1;
        public static final int CELL_TYPE_IMAGE_LEFT = 2;
        public static final int CELL_TYPE_VOICE_LEFT = 3;

        public static final int CELL_TYPE_TEXT_RIGHT = 4;
        public static final int CELL_TYPE_IMAGE_RIGHT = 5;
        public static final int CELL_TYPE_VOICE_RIGHT = 6;

    }

    private class TipViewHolder {
        public TextView tvContent;
    }

    public ChatMessageAdapter(Context context, List<TalkDetail> list, String customerAvatar, String userAvatar) {
        super();
        this.context = context;
        // The passed list is not kept; a new list with date tips inserted replaces it.
        this.list = datedMessages(list);
        this.customerAvatar = customerAvatar;
        this.userAvatar = userAvatar;
    }

    /**
     * Returns the live display list, tip rows included.
     */
    public List<TalkDetail> getChatMessages() {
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
        return list.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        // Covers every value 0–6 that getItemViewType can return.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        TalkDetail t = (TalkDetail) list.get(position);
        // Expects type in 0–3 and own in 0–1 so the sum stays within the seven view types.
        // Example: an own image message with type 2 and own 1 gives 2 + 3 = 5,
        // CELL_TYPE_IMAGE_RIGHT.
        return t.getType() + t.getOwn() * 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TalkDetail message = list.get(position);
        // Branches on the raw type only. Because getItemViewType also separates own from other
        // messages, a recycled view passed in always came from the same type and side, so the
        // casts in the create methods hold.
        switch (message.getType()) {
            case ICellViewType.CELL_TYPE_TIP:
                view = createTip(message, view, parent);
                break;
            case ICellViewType.CELL_TYPE_TEXT_LEFT:
            case ICellViewType.CELL_TYPE_TEXT_RIGHT:
                view = createTextView(message, view);
                break;
            case ICellViewType.CELL_TYPE_IMAGE_LEFT:
            case ICellViewType.CELL_TYPE_IMAGE_RIGHT:
                view = createImageView(message, view);
                break;
            case ICellViewType.CELL_TYPE_VOICE_LEFT:
            case ICellViewType.CELL_TYPE_VOICE_RIGHT:
                view = createVoiceView(message, view);
                break;
        }
        return view;
    }

    /**
     * 创建时间的标签栏
     *
     * @param message
     * @param view
     * @param parent
     * @return
     */
    private View createTip(TalkDetail message, View view, ViewGroup parent) {
        TipViewHolder holder = new TipViewHolder();
        if (view != null && view.getTag() != null) {
            holder = (TipViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.cell_chat_message_tip, parent, false);
            holder.tvContent = (TextView) view.findViewById(R.id.contentText);
            view.setTag(holder);
        }
        // The content is parsed as HTML.
        holder.tvContent.setText(Html.fromHtml(message.getContent()));
        // Setting a movement method makes TextView store its text as Spannable, which the cast in
        // setURLSpan depends on, so this must come before the text is read back.
        holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tvContent.setText(setURLSpan(holder.tvContent.getText()));
        return view;
    }

    /**
     * 成URL跳转
     */
    public SpannableStringBuilder setURLSpan(CharSequence text) {
        int end = text.length();
        Spannable mSpannable = (Spannable) text;
        URLSpan[] urls = mSpannable.getSpans(0, end, URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.clearSpans();
        for (URLSpan url : urls) {
            LinkRouteSpan linkRouteSpan = new LinkRouteSpan(context, url.getURL());
            builder.setSpan(linkRouteSpan, mSpannable.getSpanStart(url),
                    mSpannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 创建文本消息
     *
     * @param message
     * @param view
     * @return
     */
    private View createTextView(TalkDetail message, View view) {
        // A recycled view is reused only when it carries a tag. Otherwise a new cell is built and
        // its avatar is set once, because the avatar URLs do not change for the adapter's
        // lifetime.
        if (view != null && view.getTag() != null) {
            ChatMessageTextView v = (ChatMessageTextView) view;
            v.updateData(message);
        } else {
            view = new ChatMessageTextView(context, message);
            updateAvatar((ChatMessageView) view, message.getOwn() == 1 ? true : false);
        }

        return view;
    }

    /**
     * 创建图片消息
     *
     * @param message
     * @param view
     * @return
     */
    private View createImageView(TalkDetail message, View view) {
        if (view != null && view.getTag() != null) {
            ChatMessageImageView v = (ChatMessageImageView) view;
            v.updateData(message);
        } else {
            view = new ChatMessageImageView(context, message);
            updateAvatar((ChatMessageView) view, message.getOwn() == 1 ? true : false);
        }
        return view;
    }

    /**
     * 创建音频消息
     *
     * @param message
     * @param view
     * @return
     */
    private View createVoiceView(TalkDetail message, View view) {
        if (view != null && view.getTag() != null) {
            ChatMessageVoiceView v = (ChatMessageVoiceView) view;
            v.updateData(message);
        } else {
            view = new ChatMessageVoiceView(context, message);
            updateAvatar((ChatMessageView) view, message.getOwn() == 1 ? true : false);
        }
        // Voice cells set the avatar on every bind, recycled or new.
        updateAvatar((ChatMessageView) view, message.getOwn() == 1 ? true : false);
        return view;
    }

    /**
     * Own messages show userAvatar; all others show customerAvatar through the two-argument
     * overload with true.
     */
    private void updateAvatar(ChatMessageView view, boolean isOwn) {
        if (isOwn) {
            view.updateAvatar(this.userAvatar);
        } else {
            view.updateAvatar(this.customerAvatar, true);
        }
    }

    /**
     * 往list前面添加历史消息
     * @param messages
     * @return
     */
    public int appendHistoryMessages(List<TalkDetail> messages) {
        // The older batch gets its own date tips and is placed before the current rows. The
        // current list already begins with its own tip, so no gap check is made at the join. The
        // returned count includes the inserted tips, so it equals how many rows every existing row
        // moved down.
        List<TalkDetail> datedList = datedMessages(messages);
        int increaseNum = datedList.size();
        datedList.addAll(list);
        list = datedList;
        notifyDataSetChanged();
        return increaseNum;
    }

    /**
     * 给List<TalkDetail>相邻五分钟时间的TalkDetail加上时间标签栏
     * @param messages 原始的List<TalkDetail>
     * @return List<TalkDetail>
     */
    private List<TalkDetail> datedMessages(List<TalkDetail> messages) {
        // Example: messages at 10:00, 10:03 and 10:09 become tip, 10:00, 10:03, tip, 10:09,
        // because 10:09 is 6 minutes after 10:03. An empty input gives an empty list.
        List<TalkDetail> datedList = new ArrayList<TalkDetail>();
        for (int i = 0; i < messages.size(); i++) {
            TalkDetail t = messages.get(i);
            if (i == 0) {
                datedList.add(createDateTip(messages.get(0).getDateline()));
            } else {
                TalkDetail pt = messages.get(i - 1);
                // Strictly more than 300000 ms. A gap of exactly five minutes, or a message older
                // than its predecessor, adds no tip.
                if (t.getDateline().getTime() - pt.getDateline().getTime() > 5 * 60 * 1000) {
                    datedList.add(createDateTip(t.getDateline()));
                }
            }
            datedList.add(t);
        }
        return datedList;
    }

    /**
     * 添加新消息到消息列表并按时间添加时间图标: (创建时间戳)
     *
     * @param t
     */
    public void appendMessage(TalkDetail t) {
        // Compares with the last row, which is always a message because a tip is always followed
        // by the message it dates. The method does not notify; newMessage and newMessages do that
        // after it.
        if (list.size() == 0) {
            list.add(createDateTip(t.getDateline()));
        } else {
            TalkDetail pt = (TalkDetail) list.get(list.size() - 1);
            if (t.getDateline().getTime() - pt.getDateline().getTime() > 5 * 60 * 1000) {
                list.add(createDateTip(t.getDateline()));
            }
        }
        list.add(t);
    }

    /**
     * 添加新消息到当前会话消息列表并刷新列表
     *
     * @param t
     */
    public void newMessage(TalkDetail t) {
        appendMessage(t);
        notifyDataSetChanged();
    }

    /**
     * 添加多条新消息到当前会话消息列表并刷新列表
     *
     * @param messages
     */
    public void newMessages(List<TalkDetail> messages) {
        for (TalkDetail t : messages) {
            appendMessage(t);
        }
        notifyDataSetChanged();
    }


    public void updateMessageStatus(long messageId, int status) {
        // Searches from the newest row backward and changes only the first row whose id matches.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() == messageId) {
                list.get(i).setStatus(status);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Changes the row without calling notifyDataSetChanged, so the list shows the change only
     * after a later refresh.
     */
    public void updateVoiceMessageDuration(long messageId, int duration) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() == messageId) {
                list.get(i).setDuration(duration);
                break;
            }
        }
    }

    public void removeMessage(long messageId) {
        int position = -1;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() == messageId) {
                position = i;
                break;
            }
        }
        // Removes only the message row. A date tip above it stays, and the list is not notified.
        if (position > -1) {
            list.remove(position);
        }
    }


    private TalkDetail createDateTip(Date date) {
        // The tip carries the date and its DateDisplay text, with every numeric argument zero, so
        // getView renders it as CELL_TYPE_TIP.
        return new TalkDetail(0l, 0, 0, "", DateDisplay.display(date), 0, 0, date, 0, 0, 0);
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The listener has no null check, so it must be set before anything triggers a notify; the
        // count it gets includes tip rows.
        onChatNoContentListener.notify(getCount());
    }

    public interface OnChatNoContentListener{
        public void notify(int num );
    }
}

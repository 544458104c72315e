/*
 * Backs a drag-sortable list of quick replies. getView shows each QuickReply's text, and shows or
 * hides the delete button and drag handle according to the edit flag. The mutators change the held
 * list and then call notifyDataSetChanged so the list redraws. Delete taps are passed to
 * QuickReplyActivity.removeReply with the QuickReply read from the button's tag. The adapter keeps
 * the caller's list itself, so changes made through getReplies or by the caller appear here too.
 */
package com.torlelio.doctormobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.QuickReplyActivity;
import com.torlelio.doctormobile.component.draglistview.DragSortListView;
import com.torlelio.doctormobile.dao.QuickReply;

import java.util.List;

public class QuickReplyAdapter extends BaseAdapter {

    private QuickReplyActivity context;
    private List<QuickReply> list;
    private LayoutInflater inflater;
    private DragSortListView listView;
    private boolean isEdit = false;

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the rows change only after a
     * later notify.
     */
    public void updateReplies(List<QuickReply> replies) {
        this.list = replies;
    }

    public QuickReplyAdapter(QuickReplyActivity context, List<QuickReply> replies) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = replies;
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
        // Uses the reply's own id, so the row id follows the item rather than its position.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_quick_reply, null);

            viewHolder = new ViewHolder();
            viewHolder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
            viewHolder.imgDragHandler = (ImageView) convertView.findViewById(R.id.imgDragHandler);
            // The listener is attached once per inflated row and reads the item from the button's
            // tag at click time, so a recycled row deletes the reply it currently shows.
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    context.removeReply((QuickReply)v.getTag());
                }
            });

            viewHolder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvReply.setText(list.get(position).getReply());
        viewHolder.tvReply.setTag(list.get(position));

        viewHolder.btnDelete.setTag(list.get(position));

        // Both branches set visibility because a recycled row may still carry the other mode's
        // state.
        if (isEdit){
            viewHolder.btnDelete.setVisibility(View.VISIBLE);
            viewHolder.imgDragHandler.setVisibility(View.VISIBLE);
        }else{
            viewHolder.btnDelete.setVisibility(View.GONE);
            viewHolder.imgDragHandler.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void addReply(QuickReply item){
        list.add(item);
        notifyDataSetChanged();
    }

    public void updateReply(long id, String content){
        // Linear scan that changes only the first reply with a matching id; the list is redrawn
        // even when none matches.
        for (QuickReply r : list){
            if (r.getId() == id){
                r.setReply(content);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void removeReply(int position){
        // Throws IndexOutOfBoundsException when position is outside 0 to size-1.
        QuickReply reply = list.remove(position);
        notifyDataSetChanged();
    }

    public void removeReply(QuickReply reply){
        // Removes the first element equal to reply by equals, and does nothing if it is absent.
        list.remove(reply);
        notifyDataSetChanged();
    }

    public void insertReply(QuickReply item, int to){
        // to may range from 0 to size, and inserting at size appends: with 3 replies, to=3 adds a
        // fourth at the end.
        list.add(to,item);
        notifyDataSetChanged();
    }

    public void setEditable(boolean fg){
        isEdit = fg;
        notifyDataSetChanged();
    }

    public boolean isEditable(){
        return isEdit;
    }

    public List<QuickReply> getReplies(){
        return list;
    }

    private class ViewHolder {
        public ImageButton btnDelete;
        public TextView tvReply;
        public ImageView imgDragHandler;
    }
}

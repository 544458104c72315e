/*
 * Binds casebook records to rows of a load-more grouped list, each row showing the record's text
 * with expressions parsed, its creation time, up to eight image thumbnails in two rows, and edit
 * and delete actions. Taps on images, edit and delete go to listeners the owner sets through the
 * three setters, along with the record and, for images, the slot index. The listener fields are
 * read at tap time, so setting them after binding still takes effect.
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
import com.torlelio.doctormobile.model.Casebook;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.util.DateDisplay;
import com.torlelio.doctormobile.util.ExpressionUtils;

import java.util.Date;

public class CasebookListAdapter extends LoadMoreGroupedAdapter<Casebook> {

    private ImageLoaderManager imageLoaderManager = new ImageLoaderManager();

    private ChatImageManager chatImageManager;

    /**
     * Ids of the eight image slots in layout order; the holder array and both loops below rely on
     * this length.
     */
    private static final int[] imgViews = new int[]{R.id.imgContent_1, R.id.imgContent_2, R.id.imgContent_3,
            R.id.imgContent_4, R.id.imgContent_5, R.id.imgContent_6, R.id.imgContent_7, R.id.imgContent_8};

    private OnImageItemClickListener imageItemClickListener;

    private OnEditViewClickListener onEditViewClickListener;

    private OnDeleteViewClickListener deleteViewClickListener;

    public void setOnImageItemClickListener(OnImageItemClickListener imageItemClickListener) {
        this.imageItemClickListener = imageItemClickListener;
    }

    public void setOnEditViewClickListener(OnEditViewClickListener onEditViewClickListener) {
        this.onEditViewClickListener = onEditViewClickListener;
    }

    public void setOnDeleteViewClickListener(OnDeleteViewClickListener onDeleteViewClickListener) {
        this.deleteViewClickListener = onDeleteViewClickListener;
    }

    public CasebookListAdapter(Context context) {
        super(context);
        chatImageManager = new ChatImageManager(context);
    }

    @Override
    public View getItemView(final Casebook item, View convertView, ViewGroup parent) {
        // A recycled view is reused only when its root id is this row layout's id; any other view
        // is replaced by a fresh inflation whose holder is built once here.
        if (convertView == null || convertView.getId() != R.id.item_case_book_list) {
            convertView = inflater.inflate(R.layout.item_case_book_list, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvEdit = (TextView) convertView.findViewById(R.id.tvEdit);
            viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.layoutImageTop = convertView.findViewById(R.id.layoutImageTop);
            viewHolder.layoutImageBottom = convertView.findViewById(R.id.layoutImageBottom);

            for (int i = 0; i < imgViews.length; i++) {
                viewHolder.imgContents[i] = (ImageView) convertView.findViewById(imgViews[i]);
            }

            convertView.setTag(viewHolder);
        }

        // Next, the text is parsed for expressions, and the creation time, kept in seconds, is
        // multiplied by 1000 into milliseconds for display, e.g. 1500 becomes 1500000.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // 文本
        viewHolder.tvContent.setText(ExpressionUtils.parse(context, item.getText()));

        // 时间
        viewHolder.tvTime.setText(DateDisplay.display(new Date(item.getCreateTime() * 1000l)));

        //隐藏和显示图片
        if (item.getImages().size() == 0) {
            // Zero images hides both image rows, 1 to 4 images show only the top row, and 5 or
            // more show both, e.g. 6 images use the top row and the bottom row.
            viewHolder.layoutImageTop.setVisibility(View.GONE);
            viewHolder.layoutImageBottom.setVisibility(View.GONE);
        } else if (item.getImages().size() <= 4) {
            viewHolder.layoutImageTop.setVisibility(View.VISIBLE);
            viewHolder.layoutImageBottom.setVisibility(View.GONE);
        } else {
            viewHolder.layoutImageTop.setVisibility(View.VISIBLE);
            viewHolder.layoutImageBottom.setVisibility(View.VISIBLE);
        }

        //设置图片的点击事件
        for (int i = 0; i < imgViews.length; i++) {
            // Every slot starts hidden and gets a fresh listener on each bind, so a recycled row
            // shows no images from its previous record and its taps report the current item with
            // slot index i.
            viewHolder.imgContents[i].setVisibility(View.INVISIBLE);
            final int position = i;
            viewHolder.imgContents[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageItemClickListener.onClick(item,position);
                }
            });
        }

        // Shows images from the first slot onward, stopping at the eighth slot, the end of the
        // list or the first empty URL, whichever comes first; e.g. with URLs a, empty, c only slot
        // 0 becomes visible.
        for (int i = 0; i < imgViews.length && item.getImages().size() > i
                && !TextUtils.isEmpty(item.getImages().get(i)); i++) {
            viewHolder.imgContents[i].setVisibility(View.VISIBLE);
            ImageView imageView = viewHolder.imgContents[i];
            ImageLoaderManager.getInstance().displayChatImage(context, imageView, item.getImages().get(i));
        }

        // Edit and delete listeners are rebound on every bind so they act on the record now shown
        // in this row.
        viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditViewClickListener.onClick(item);
            }
        });

        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteViewClickListener.onClick(item);
            }
        });

        return convertView;
    }

    /**
     * Receives the record and the tapped slot index, 0 to 7, which is also that image's index in
     * the record's image list.
     */
    public interface OnImageItemClickListener {
        void onClick(Casebook casebook, int position);
    }

    public interface OnEditViewClickListener {
        void onClick(Casebook casebook);
    }

    public interface OnDeleteViewClickListener {
        void onClick(Casebook casebook);
    }

    private class ViewHolder {
        TextView tvTime;
        TextView tvContent;
        TextView tvDelete;
        TextView tvEdit;
        View layoutImageTop;
        View layoutImageBottom;
        ImageView[] imgContents = new ImageView[8];
    }
}

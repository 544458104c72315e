/*
 * Renders one follow-up record as a timeline row. The row shows the content text, the patient's
 * reply when there is one, the planned time and whether the record was sent. Its top and bottom
 * line segments are hidden at the ends of the run. LoadMoreGroupedAdapter supplies inflater and
 * calls getItemView for each record.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.FollowUpRecord;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

/**
 * 任务明细列表Adapter
 */

public class RecordListAdapter extends LoadMoreGroupedAdapter<FollowUpRecord> {


    public RecordListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(FollowUpRecord item, View convertView, ViewGroup parent) {
        // A convertView is reused only when its id is item_record_list. Any other view handed in,
        // such as one from a different row type, is replaced by a fresh inflation.
        if (convertView == null || convertView.getId() != R.id.item_record_list) {
            convertView = inflater.inflate(R.layout.item_record_list, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.viewTopTimeLine = convertView.findViewById(R.id.viewTopTimeLine);
            viewHolder.viewBottomTimeLine = convertView.findViewById(R.id.viewBottomTimeLine);
            viewHolder.viewTimeDot = convertView.findViewById(R.id.viewTimeDot);
            viewHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            viewHolder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
            viewHolder.tvPlanTime = (TextView) convertView.findViewById(R.id.tvPlanTime);
            viewHolder.tvSendStatus = (TextView) convertView.findViewById(R.id.tvSendStatus);
            convertView.setTag(viewHolder);



        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.tvText.setText(String.format("随访内容：%s", item.getText()));
        // TextUtils.isEmpty covers both null and empty replies, and either one hides the reply
        // line.
        if(TextUtils.isEmpty(item.getReply())) {
            viewHolder.tvReply.setVisibility(View.GONE);
        } else {
            viewHolder.tvReply.setVisibility(View.VISIBLE);
            viewHolder.tvReply.setText(String.format("患者反馈：%s", item.getReply()));
        }
        // planTime is in seconds, and multiplying by 1000L converts it to milliseconds in long
        // arithmetic: 60 becomes 60000.
        viewHolder.tvPlanTime.setText(DateDisplay.display(new Date(item.getPlanTime()*1000L)));
        // A sendTime of 0 means the record is not yet sent and gets a gray dot; any other value
        // counts as sent and gets a blue dot.
        if(item.getSendTime() == 0){
            viewHolder.tvSendStatus.setText("未发送");
            viewHolder.viewTimeDot.setBackgroundResource(R.drawable.bg_dot_gray);
        } else {
            viewHolder.tvSendStatus.setText("已发送");
            viewHolder.viewTimeDot.setBackgroundResource(R.drawable.bg_dot_blue);
        }
        // INVISIBLE keeps the top segment's space in the layout on the first row, while GONE on
        // the last row removes the bottom segment's space as well.
        if(item.getIsFirst()){
            viewHolder.viewTopTimeLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.viewTopTimeLine.setVisibility(View.VISIBLE);
        }
        if(item.getIsLast()){
            viewHolder.viewBottomTimeLine.setVisibility(View.GONE);
        } else {
            viewHolder.viewBottomTimeLine.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    private class ViewHolder {
        View viewTopTimeLine;
        View viewBottomTimeLine;
        View viewTimeDot;
        TextView tvText;
        TextView tvReply;
        TextView tvPlanTime;
        TextView tvSendStatus;
    }
}

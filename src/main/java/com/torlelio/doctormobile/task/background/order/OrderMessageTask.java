/*
 * Keeps the appointment-message badge and tip text on a screen in step with the stored order
 * messages. initAppointmentCountView must run first: it fixes today's window in seconds, clears
 * messages from before today and refreshes the count. The tip and count views are then filled from
 * queries against that window. The two TextViews are bound by id when the host's views change.
 */
package com.torlelio.doctormobile.task.background.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.OrderMessage;
import com.torlelio.doctormobile.service.logic.OrderMessageService;
import com.torlelio.doctormobile.util.DateDisplay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EBean
public class OrderMessageTask {

    @RootContext
    Context context;

    @Bean
    OrderMessageService orderMessageService;

    @ViewById
    TextView tvAppointmentTip;
    @ViewById
    TextView tvAppointmentCount;

    private long currentTimestamp;
    private long endTimestamp;

    public void initAppointmentCountView(){
        // Formatting today as yyyy-MM-dd and parsing it back gives local midnight; if parsing
        // fails, the current moment is used instead.
        String dateString = DateDisplay.formatDate2String(new Date(), "yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        // Both bounds are Unix seconds, and the end lies 86400 seconds after the start. For
        // example, a start of 1000000 gives an end of 1086400.
        currentTimestamp = date.getTime() / 1000;
        endTimestamp = date.getTime() / 1000 + 24 * 60 * 60;

        orderMessageService.clearPastDateOrderMessages(currentTimestamp);
        updateAppointmentCountView();
    }

    @UiThread
    public void updateAppointmentCountView(){
        // Counts unread messages from the start of today onward; a count of zero hides the badge
        // instead of showing 0.
        List<OrderMessage> unreadMessages = orderMessageService.findUnreadOrderMessagesAfterTimestamp(currentTimestamp);
        tvAppointmentCount.setText(String.valueOf(unreadMessages.size()));

        if(unreadMessages.size() == 0){
            tvAppointmentCount.setVisibility(View.GONE);
        }else{
            tvAppointmentCount.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    public void updateAppointmentTipView(){
        StringBuffer sb = new StringBuffer();
        // Picks the first text that applies: the count of messages within today's window, else the
        // count of messages after today, else the empty text.
        List<OrderMessage> todayMessages = orderMessageService.findOrderMessagesInValidDuration(currentTimestamp, endTimestamp);
        if(todayMessages.size() != 0){
            sb.append(String.format(context.getString(R.string.text_order_message_today_tip), todayMessages.size()));
        }else{
            List<OrderMessage> totalMessages = orderMessageService.findOrderMessagesAfterTimestamp(endTimestamp);
            if(totalMessages.size() != 0){
                sb.append(String.format(context.getString(R.string.text_order_message_today_empty), totalMessages.size()));
            }else{
                sb.append(context.getString(R.string.text_order_message_empty));
            }
        }
        tvAppointmentTip.setText(sb.toString());
    }

    public void modifyReadStatus(){
        orderMessageService.modifyOrderMessageReadStatus();
    }
}

/*
 * Renders a text chat message in a left or right layout depending on ownership, with a long press
 * posting the message long-click event. updateView parses the content as HTML, then rebuilds it
 * through ExpressionUtils.parse and replaces each URLSpan with a LinkRouteSpan over the same
 * range, so taps on links go through the app's own span. Progress and error indicators follow the
 * same status rule as the other message views.
 */
package com.torlelio.doctormobile.custom.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.OpenChatMessageLongClickEvent;
import com.torlelio.doctormobile.span.LinkRouteSpan;
import com.torlelio.doctormobile.util.ExpressionUtils;

import de.greenrobot.event.EventBus;

/**
 * 文本聊天消息界面
 */
public class ChatMessageTextView extends ChatMessageView {

    public TextView tvContent;

    public ChatMessageTextView(Context context, TalkDetail message) {
        super(context, message);

        if(message.getOwn() == 0) {
            LayoutInflater.from(context).inflate(R.layout.cell_left_chat_text, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.cell_right_chat_text, this);
        }

        // tvContent is wired before initBaseViews; either order works since both only look up
        // views already inflated.
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new OpenChatMessageLongClickEvent(chatMessage));
                return true;
            }
        });

        initBaseViews();
        updateView();
    }

    //处理text有URLSpan,转换为自家业务的Span
    public SpannableStringBuilder setURLSpan(CharSequence text) {
        int end = text.length();
        // The cast relies on the TextView holding Spannable text, which updateView ensures by
        // setting the movement method before reading getText.
        Spannable mSpannable = (Spannable) text;
        URLSpan[] urls = mSpannable.getSpans(0, end, URLSpan.class);
        // The new builder starts from the parsed plain string, so the original spans are dropped
        // and only the link ranges copied below are reapplied, using the offsets from the original
        // text.
        SpannableStringBuilder builder = new SpannableStringBuilder(ExpressionUtils.parse(getContext(), mSpannable.toString()));
        for (URLSpan url : urls) {
            LinkRouteSpan linkRouteSpan = new LinkRouteSpan(context,url.getURL());
            builder.setSpan(linkRouteSpan, mSpannable.getSpanStart(url), mSpannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public void updateView() {
        // The order matters: set HTML text, install LinkMovementMethod, then read the text back
        // for setURLSpan.
        tvContent.setText(Html.fromHtml(chatMessage.getContent()));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(setURLSpan(tvContent.getText()));

        if(chatMessage.getStatus() == 1 || chatMessage.getStatus() == 0) {
            onActionSuccessView();
        }

        long currentTimestamp = System.currentTimeMillis();
        // Status 3, or status 2 older than 10 s, switches to the error view; status 0 or 1 above
        // shows success.
        if(chatMessage.getStatus() == 3 ||
           (chatMessage.getStatus() == 2 && currentTimestamp - chatMessage.getDateline().getTime() > 10000)) {
            onActionErrorView();
        }
    }
}

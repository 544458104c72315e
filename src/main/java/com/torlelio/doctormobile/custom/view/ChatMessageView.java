/*
 * Abstract base for one chat message row, holding the message and the context. Subclasses inflate
 * a layout containing imgAvatar, progressBar and imgErrorTip, call initBaseViews, and implement
 * updateView, which updateData reruns after swapping in a new message. Shared helpers toggle the
 * progress bar and error tip. Tapping the error tip asks to resend the user's own message through
 * an EventBus event; for other messages it calls the reload hook. Avatars are loaded as rounded
 * images with radius 20.
 */
package com.torlelio.doctormobile.custom.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.OpenCustomerDetailEvent;
import com.torlelio.doctormobile.event.ReSendChatMessage;
import com.torlelio.doctormobile.manager.ImageLoaderManager;

import de.greenrobot.event.EventBus;

/**
 * 聊天消息的基础类
 */
public abstract class ChatMessageView extends RelativeLayout {

    protected ImageView imgAvatar;
    protected ProgressBar progressBar;
    protected ImageView imgErrorTip;

    protected TalkDetail chatMessage;
    protected Context context;

    public ChatMessageView(Context context, TalkDetail chatMessage) {
        super(context);
        this.chatMessage = chatMessage;
        this.context = context;
    }

    /**
     * Must run after the subclass inflates its layout; before that the lookups find nothing and
     * the listener setup below fails.
     */
    protected void initBaseViews() {
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        imgErrorTip = (ImageView) findViewById(R.id.imgErrorTip);
        imgErrorTip.setClickable(true);
        imgErrorTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendMessage();
            }
        });

        // Only incoming messages (own 0) get an avatar tap that opens the customer's details by
        // member id.
        if(chatMessage.getOwn() == 0) {
            imgAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开客户详情
                    EventBus.getDefault().post(new OpenCustomerDetailEvent(chatMessage.getMid()));
                }
            });
        }
    }

    protected void startProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void stopProgressBar() {
        // INVISIBLE rather than GONE keeps the space reserved, so the row does not shift when
        // states change.
        progressBar.setVisibility(View.INVISIBLE);
    }

    protected void showErrorTip() {
        imgErrorTip.setVisibility(View.VISIBLE);
    }

    protected void hideErrorTip() {
        imgErrorTip.setVisibility(View.INVISIBLE);
    }

    public void onActionErrorView() {
        stopProgressBar();
        showErrorTip();
    }

    public void onActionSuccessView() {
        stopProgressBar();
        hideErrorTip();
    }

    /**
     * Empty hook that the error tip calls for messages not sent by the user; subclasses may
     * override it.
     */
    public void reload() {

    }

    /**
     * Replaces the message and redraws at once, so a row can be reused for another message.
     */
    public void updateData(TalkDetail message) {
        this.chatMessage = message;
        updateView();
    }

    public abstract void updateView();

    public void updateAvatar(String avatar) {
        updateAvatar(avatar, false);
    }

    public void updateAvatar(String avatar, boolean isCustomer) {
        ImageLoaderManager imageLoader = new ImageLoaderManager();
        // A null avatar is treated as an empty string and goes to displayRoundAvatar below.
        if(avatar == null) {
            avatar = "";
        }

        if(avatar.startsWith("http://") && !avatar.endsWith("96")) {
            imageLoader.displayRoundImage(getContext(), imgAvatar, avatar + "96", 20, isCustomer);
        } else if(avatar.startsWith("http://")) {
            imageLoader.displayRoundImage(getContext(), imgAvatar, avatar, 20, isCustomer);
        } else {
            imageLoader.displayRoundAvatar(getContext(), imgAvatar, avatar, 20, isCustomer);
        }
    }

    public TalkDetail getMessage() {
        return this.chatMessage;
    }

    private void reSendMessage() {
        // Only own messages (own 1) can be resent; all others call reload instead.
        if(chatMessage.getOwn() != 1) {
            reload();
            return;
        }

        // 重新发送消息
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_re_send_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Posts only the message id; cancelling the dialog does nothing.
                        EventBus.getDefault().post(new ReSendChatMessage(chatMessage.getId()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

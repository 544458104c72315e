/*
 * Builds a small centered popup with three tappable rows for one chat message. The caller
 * configures this instance with a type, a message and three listeners, then calls getDialog, which
 * inflates a new dialog in the CustomDialog style and returns it for showing. Each row passes the
 * stored message to its listener and then dismisses the popup, and tapping outside cancels it.
 */
package com.torlelio.doctormobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.TalkDetail;

public class ChatMessageLongClickDialog extends Dialog {
    /**
     * The separate instance built and returned by getDialog; the click handlers dismiss this one,
     * not the configuring instance.
     */
    private ChatMessageLongClickDialog dialog;

    private Context context;
    /**
     * Read only once, inside getDialog, to decide whether the center row is hidden. It is set only
     * by the constructor that takes the type first, so the style constructor leaves it at zero.
     */
    private int type;
    /**
     * The handlers read this field when a row is tapped, not when getDialog runs, so a later
     * setMessage changes which message is passed.
     */
    private TalkDetail message;
    private OnTopItemClickListener onTopItemClickListener;
    private OnCenterItemClickListener onCenterItemClickListener;
    private OnBottomItemClickListener onBottomItemClickListener;

    public interface OnTopItemClickListener {
        void onClick(TalkDetail message);
    }

    public void setOnTopItemClickListener(OnTopItemClickListener onTopItemClickListener) {
        this.onTopItemClickListener = onTopItemClickListener;
    }

    public interface OnCenterItemClickListener {
        void onClick(TalkDetail message);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener onCenterItemClickListener) {
        this.onCenterItemClickListener = onCenterItemClickListener;
    }

    public interface OnBottomItemClickListener {
        void onClick(TalkDetail message);
    }

    public void setOnBottomItemClickListener(OnBottomItemClickListener onBottomItemClickListener) {
        this.onBottomItemClickListener = onBottomItemClickListener;
    }

    public ChatMessageLongClickDialog(int type, Context context) {
        super(context);
        this.context = context;
        this.type = type;
    }

    public ChatMessageLongClickDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    public void setMessage(TalkDetail message) {
        this.message = message;
    }

    public ChatMessageLongClickDialog getDialog() {
        // Each call makes a fresh dialog; the configuring instance itself is never given content.
        dialog = new ChatMessageLongClickDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_chat_message_long_click_view, null);

        view.findViewById(R.id.layoutTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopItemClickListener.onClick(message);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.layoutCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCenterItemClickListener.onClick(message);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.layoutBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomItemClickListener.onClick(message);
                dialog.dismiss();
            }
        });

        // message types 2 and 5 have no center item
        if (type == 2 || type == 5) {
            view.findViewById(R.id.layoutCenter).setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        // Wrap-content width and height keep the popup sized to its rows.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims whatever is behind the popup to half strength.
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}

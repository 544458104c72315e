/*
 * Builds a full-width dropdown anchored to the top with three actions: case book, customer detail
 * and follow-up. Listeners are set on this instance, and getDialog inflates the layout into a new
 * CustomDialog-style dialog. It wires each row to call its listener and then dismiss, and returns
 * the dialog for the caller to show.
 */
package com.torlelio.doctormobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torlelio.doctormobile.R;

public class ChatRightMoreButtonDialog extends Dialog {
    private ChatRightMoreButtonDialog dialog;

    private Context context;
    private OnCaseBookViewClickListener onCaseBookViewClickListener;
    private OnCustomerDetailViewClickListener onCustomerDetailViewClickListener;
    private OnFollowUpViewClickListener onFollowUpViewClickListener;

    public interface OnCaseBookViewClickListener {
        void onClick();
    }

    public void setOnCaseBookViewClickListener(OnCaseBookViewClickListener onCaseBookViewClickListener) {
        this.onCaseBookViewClickListener = onCaseBookViewClickListener;
    }

    public interface OnCustomerDetailViewClickListener {
        void onClick();
    }

    public void setOnCustomerDetailViewClickListener(OnCustomerDetailViewClickListener onCustomerDetailViewClickListener) {
        this.onCustomerDetailViewClickListener = onCustomerDetailViewClickListener;
    }

    public interface OnFollowUpViewClickListener {
        void onClick();
    }

    public void setOnFollowUpViewClickListener(OnFollowUpViewClickListener onFollowUpViewClickListener) {
        this.onFollowUpViewClickListener = onFollowUpViewClickListener;
    }

    public ChatRightMoreButtonDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Used by getDialog for the returned dialog. It does not store the context, so only an
     * instance made with the one-argument constructor can build the dropdown.
     */
    public ChatRightMoreButtonDialog(Context context, int style) {
        super(context, style);
    }

    public ChatRightMoreButtonDialog getDialog() {
        dialog = new ChatRightMoreButtonDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_chat_right_more_button_view, null);
        dialog.setContentView(view);
        view.findViewById(R.id.layoutCaseBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read from the configuring instance at tap time, so it may
                // be set after getDialog, but it must be set before the row is tapped.
                onCaseBookViewClickListener.onClick();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.layoutCustomerDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomerDetailViewClickListener.onClick();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.layoutFollowUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowUpViewClickListener.onClick();
                dialog.dismiss();
            }
        });
        // Full width and wrap height, pinned to the top with a slide-from-top animation style, so
        // the menu drops down from the top edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER | Gravity.TOP);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowTopAnim);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Half-strength dim behind the menu; a touch outside cancels it.
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}

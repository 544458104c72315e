/*
 * Builds a centered popup with two stacked choices whose texts the caller supplies. Texts and
 * listeners are set on this instance before getDialog, which inflates the layout into a new
 * CustomDialog-style dialog. It fills in the texts and makes each choice call its listener and
 * then dismiss.
 */
package com.torlelio.doctormobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlelio.doctormobile.R;

public class SelectAlternativeItemVerticalDialog extends Dialog {
    private SelectAlternativeItemVerticalDialog dialog;

    private Context context;
    private String txTop;
    private String txBottom;
    private OnTopViewClickListener topViewClickListener;
    private OnBottomViewClickListener bottomViewClickListener;

    public interface OnTopViewClickListener {
        void onClick();
    }

    public interface OnBottomViewClickListener {
        void onClick();
    }

    public SelectAlternativeItemVerticalDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Does not keep the context, unlike the one-argument constructor, whose stored context
     * getDialog depends on for inflating.
     */
    public SelectAlternativeItemVerticalDialog(Context context, int style) {
        super(context, style);
    }

    public void setTopText(String txTop) {
        this.txTop = txTop;
    }

    public void setBottomText(String txBottom) {
        this.txBottom = txBottom;
    }

    public void setTopViewClickListener(OnTopViewClickListener topViewClickListener) {
        this.topViewClickListener = topViewClickListener;
    }

    public void setBottomViewClickListener(OnBottomViewClickListener bottomViewClickListener) {
        this.bottomViewClickListener = bottomViewClickListener;
    }

    public SelectAlternativeItemVerticalDialog getDialog() {
        dialog = new SelectAlternativeItemVerticalDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_alternative_view, null);
        // Content is set first, and the texts below are copied into the views at this point, so
        // calling setTopText or setBottomText after getDialog does not change the returned dialog.
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tvTop)).setText(txTop);
        ((TextView) view.findViewById(R.id.tvBottom)).setText(txBottom);
        view.findViewById(R.id.layoutTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read from the configuring instance at tap time, and then the
                // popup closes.
                topViewClickListener.onClick();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.layoutBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomViewClickListener.onClick();
                dialog.dismiss();
            }
        });
        // Wrap-content sizing and a half dim behind; a touch outside cancels.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}

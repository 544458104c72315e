/*
 * Builds a confirm-style tip popup with an optional title, an optional message, a confirm button
 * and an optional cancel button. Settings are stored on this instance and read once by getDialog,
 * which inflates them into a new full-width CustomDialog-style dialog. Confirm runs the optional
 * listener and then dismisses, cancel only dismisses, and every dismissal is reported through the
 * optional dismiss listener.
 */
package com.torlelio.doctormobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlelio.doctormobile.R;

public class TipDialog extends Dialog {
    private TipDialog dialog;

    private Context context;
    private String tipTitle;
    private String tipContent;
    private String confirmName;
    /**
     * Both flags default to true, so a dialog built without touching them shows the cancel button
     * and closes on an outside touch.
     */
    private boolean isShowCancelButton = true;
    private boolean isCanceledOnTouchOutside = true;
    private OnConfirmButtonClickListener onConfirmButtonClickListener;
    private OnTipDialogDismissListener onTipDialogDismissListener;

    public interface OnConfirmButtonClickListener {
        void onClick();
    }

    public void setOnConfirmButtonClickListener(OnConfirmButtonClickListener onConfirmButtonClickListener) {
        this.onConfirmButtonClickListener = onConfirmButtonClickListener;
    }

    public interface OnTipDialogDismissListener {
        void onDismiss();
    }

    public void setOnTipDialogDismissListener(OnTipDialogDismissListener onTipDialogDismissListener) {
        this.onTipDialogDismissListener = onTipDialogDismissListener;
    }

    public TipDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TipDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }

    public void setConfirmName(String confirmName) {
        this.confirmName = confirmName;
    }

    public void setShowCancelButton(boolean isShowCancelButton) {
        this.isShowCancelButton = isShowCancelButton;
    }

    /**
     * Records the flag as well as applying it, so getDialog can copy it onto the new dialog;
     * calling it on the returned dialog applies it there directly.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
        super.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    }

    public TipDialog getDialog() {
        dialog = new TipDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        TextView tvTipTitle = (TextView) view.findViewById(R.id.tvTipTitle);
        TextView tvTipContent = (TextView) view.findViewById(R.id.tvTipContent);
        // An empty or null title or message hides its view instead of leaving a blank row.
        if (!TextUtils.isEmpty(tipTitle)) {
            tvTipTitle.setText(tipTitle);
        } else {
            tvTipTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(tipContent)) {
            tvTipContent.setText(tipContent);
        } else {
            tvTipContent.setVisibility(View.GONE);
        }

        TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
        // Without a cancel button the divider is hidden too, and confirm takes a background with
        // both bottom corners rounded so it fills the button row alone.
        if (!isShowCancelButton) {
            view.findViewById(R.id.tvCancel).setVisibility(View.GONE);
            view.findViewById(R.id.tvButtonDivider).setVisibility(View.GONE);
            tvConfirm.setBackgroundResource(R.drawable.sel_cell_bg_bottom_left_right_corner);
        }

        // An empty name keeps the layout's default confirm text.
        if (!TextUtils.isEmpty(confirmName)) {
            tvConfirm.setText(confirmName);
        }

        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener may be null; the dialog is dismissed either way, after the
                // listener returns.
                if (onConfirmButtonClickListener != null) {
                    onConfirmButtonClickListener.onClick();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        // Fires on every kind of close, whether cancel, confirm, back or an outside touch, so
        // callers can react once however the tip was closed.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onTipDialogDismissListener != null) {
                    onTipDialogDismissListener.onDismiss();
                }
            }
        });
        return dialog;
    }
}

/*
 * Shows an alert dialog with a wheel picker over three day periods and, on confirm, reports the
 * chosen period label together with its start time. getDialog builds and shows a separate dialog
 * through AlertDialog.Builder rather than showing this instance, and returns nothing.
 */
package com.torlelio.doctormobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.torlelio.doctormobile.R;

public class PlusTimeNumberPickDialog extends AlertDialog {
    private Context context;
    /**
     * Parallel to TimeNumber by index: the label at position i goes with the time at position i.
     */
    private String[] TextNumber = {"上午", "下午", "晚上"};
    private String[] TimeNumber = {"8:00:00", "15:00:00", "20:00:00"};
    private NumberPicker numberPicker;
    private OnConfirmViewClickListener onConfirmViewClickListener;

    public interface OnConfirmViewClickListener {
        void onClick(String text, String time);
    }

    public void setOnConfirmViewClickListener(OnConfirmViewClickListener onConfirmViewClickListener) {
        this.onConfirmViewClickListener = onConfirmViewClickListener;
    }

    public PlusTimeNumberPickDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PlusTimeNumberPickDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void getDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
        builder.setTitle("请设置时段");

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_plus_time_number_pick, null);
        builder.setView(view);

        numberPicker = (NumberPicker) view.findViewById(R.id.npinterval);

        numberPicker.setDisplayedValues(TextNumber);
        numberPicker.setMinValue(0);
        // The picker range from 0 to length minus one matches the array indices, so getValue can
        // index both arrays directly. For example, value 1 yields the second label and 15:00:00.
        numberPicker.setMaxValue(TextNumber.length - 1);

        builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                onConfirmViewClickListener.onClick(TextNumber[numberPicker.getValue()], TimeNumber[numberPicker.getValue()]);
            }
        });

        builder.create().show();
    }
}

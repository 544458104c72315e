/*
 * Shows a full-screen single-date calendar picker that slides in from the bottom. Callers set an
 * optional starting date and a listener, then call getDialog, which builds a new
 * CustomDialog-style dialog around the calendar view. The user can move between the starting month
 * and the one after it. A tap on a day dismisses the dialog and reports the chosen day as a
 * yyyy-MM-dd string.
 */
package com.torlelio.doctormobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.custom.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomCalendarDialog extends Dialog {
    private CustomCalendarDialog dialog;

    private Context context;
    /**
     * Expected in yyyy-MM-dd form; empty or null leaves the calendar at its own starting
     * selection.
     */
    private String selectDate;
    private CalendarView calendar;
    private TextView calendarCenter;
    private ImageView calendarLeft;
    private ImageView calendarRight;
    private SimpleDateFormat format;
    private OnCalendarDateSelectedListener onCalendarDateSelectedListener;

    public interface OnCalendarDateSelectedListener {
        void onClick(String date);
    }

    public void setOnCalendarDateSelectedListener(OnCalendarDateSelectedListener onCalendarDateSelectedListener) {
        this.onCalendarDateSelectedListener = onCalendarDateSelectedListener;
    }

    public void setSelectDate(String selectDate) {
        this.selectDate = selectDate;
    }

    public CustomCalendarDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomCalendarDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    public CustomCalendarDialog getDialog() {
        dialog = new CustomCalendarDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_calendar_view, null);
        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = (CalendarView) view.findViewById(R.id.calendar);
        calendar.setSelectMore(false); //单选

        calendarLeft = (ImageView) view.findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) view.findViewById(R.id.calendarCenter);
        calendarRight = (ImageView) view.findViewById(R.id.calendarRight);

        // Left starts hidden and right visible, and each arrow click swaps them, so only the first
        // month shown and the one after it can be reached. For example, right moves forward one
        // month and exposes left, and left then moves back and exposes right again.
        calendarLeft.setVisibility(View.GONE);
        calendarRight.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(selectDate)) {
            try {
                // A string that does not parse is only logged, and the calendar keeps its default
                // selection.
                Date date = format.parse(selectDate);
                calendar.setSelectedStartDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // The first two dash-separated parts of the calendar's year-month string are joined with
        // the year and month characters to form the header.
        String[] ya = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] ya = calendar.clickLeftMonth().split("-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
                calendarLeft.setVisibility(View.GONE);
                calendarRight.setVisibility(View.VISIBLE);
            }
        });
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] ya = calendar.clickRightMonth().split("-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
                calendarLeft.setVisibility(View.VISIBLE);
                calendarRight.setVisibility(View.GONE);
            }
        });

        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate,
                                    Date selectedEndDate, Date downDate) {
                // Closes first, then reports the tapped day. With multi-select turned off above,
                // the else branch is the one taken, and it formats downDate with the same
                // yyyy-MM-dd pattern used for parsing.
                dialog.dismiss();
                if (calendar.isSelectMore())
                    Toast.makeText(
                            context,
                            format.format(selectedStartDate) + "到"
                                    + format.format(selectedEndDate), Toast.LENGTH_SHORT)
                            .show();
                else {
                    onCalendarDateSelectedListener.onClick(format.format(downDate));
                }
            }
        });

        dialog.setContentView(view);
        // Fills the whole screen and uses the bottom slide animation style, with a half dim behind
        // and outside touches cancelling.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowBottomAnim);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}

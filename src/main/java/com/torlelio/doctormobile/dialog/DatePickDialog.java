/*
 * Wraps the platform date picker dialog so it opens on a date given as a yyyy.MM.dd string. It
 * keeps a fixed title supplied by the caller and has a transparent window background.
 */
package com.torlelio.doctormobile.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.torlelio.doctormobile.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends DatePickerDialog {
    private String title;

    public DatePickDialog(Context ctx, String title, String datePickTime, OnDateSetListener callback) {
        super(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, callback, 0, 0, 0);
        this.title = title;

        Timestamp d;
        // Empty input, or input equal to the follow-up meet-time placeholder resource text, starts
        // the picker on today; a string that fails to parse also falls back to now.
        if (TextUtils.isEmpty(datePickTime) || datePickTime.equals(ctx.getString(R.string.text_create_follow_up_meet_time))) {
            d = new Timestamp(System.currentTimeMillis());
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            Date d2;
            try {
                d2 = format.parse(datePickTime);
            } catch (ParseException e) {
                e.printStackTrace();
                d2 = new java.util.Date();
            }
            d = new Timestamp(d2.getTime());
        }

        Calendar cal = Calendar.getInstance();
        if (d == null) {
            cal.setTimeInMillis(System.currentTimeMillis());
        } else {
            cal.setTime(d);
        }
        // Calendar.MONTH is zero-based, the same as the picker's month argument, so it is passed
        // through unchanged.
        updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        setTitle(title);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DatePickDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // Re-applies the fixed title after the base class handles each date change.
        setTitle(title);
    }

    /**
     * Empty body, so the base class's stop handling does not run.
     */
    @Override
    protected void onStop() {
    }
}

package com.torlelio.doctormobile.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar drawn as a week-day header row and a 6 x 7 grid of days, Sunday first. Days of
 * the neighbouring months fill the first and last rows in grey. A tap selects a day and reports it
 * through OnItemClickListener. With selectMore on, two taps select a range (start, end); a third
 * tap starts a new range. No day is selected until a tap or setSelectedStartDate.
 */
public class CalendarView extends View {

    private static final String[] WEEK_TEXT = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final int OTHER_MONTH_TEXT_COLOR = Color.parseColor("#BBBBBB");
    private static final int WEEK_TEXT_COLOR = Color.parseColor("#888888");
    private static final int TODAY_TEXT_COLOR = Color.parseColor("#2DB7F5");
    private static final int SELECTED_BG_COLOR = Color.parseColor("#2DB7F5");
    private static final int SELECTED_TEXT_COLOR = Color.WHITE;
    private static final int DOWN_BG_COLOR = Color.parseColor("#D6F0FD");

    /** First day of the month shown. */
    private Calendar curMonth;
    /** Days shown in the grid, row by row. */
    private Date[] cells = new Date[ROWS * COLUMNS];
    private boolean selectMore = false;
    private Date selectedStartDate;
    private Date selectedEndDate;
    /** True after the first tap of a range, until the second. */
    private boolean waitingForEnd = false;
    /** Day under the finger between down and up. */
    private Date downDate;
    private OnItemClickListener onItemClickListener;

    private Paint bgPaint;
    private Paint textPaint;
    private float cellWidth;
    private float cellHeight;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setMonth(new Date());
    }

    public interface OnItemClickListener {
        /**
         * @param selectedStartDate start of the selection (the tapped day in single mode)
         * @param selectedEndDate   end of the selection (equal to the start until a range's
         *                          second tap)
         * @param downDate          the day just tapped
         */
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    /**
     * Selects the day and shows its month.
     */
    public void setSelectedStartDate(Date date) {
        selectedStartDate = startOfDay(date);
        selectedEndDate = selectedStartDate;
        waitingForEnd = false;
        setMonth(date);
        invalidate();
    }

    /**
     * Month shown, as year and month joined by "-", e.g. "2015-3".
     */
    public String getYearAndmonth() {
        return curMonth.get(Calendar.YEAR) + "-" + (curMonth.get(Calendar.MONTH) + 1);
    }

    /**
     * Shows the previous month and returns it as getYearAndmonth does.
     */
    public String clickLeftMonth() {
        curMonth.add(Calendar.MONTH, -1);
        setMonth(curMonth.getTime());
        invalidate();
        return getYearAndmonth();
    }

    /**
     * Shows the next month and returns it as getYearAndmonth does.
     */
    public String clickRightMonth() {
        curMonth.add(Calendar.MONTH, 1);
        setMonth(curMonth.getTime());
        invalidate();
        return getYearAndmonth();
    }

    private void setMonth(Date date) {
        curMonth = Calendar.getInstance();
        curMonth.setTime(startOfDay(date));
        curMonth.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on the Sunday on or before the first of the month.
        Calendar day = (Calendar) curMonth.clone();
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < cells.length; i++) {
            cells[i] = day.getTime();
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private boolean isInCurrentMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH) == curMonth.get(Calendar.MONTH)
                && c.get(Calendar.YEAR) == curMonth.get(Calendar.YEAR);
    }

    private boolean isSelected(Date date) {
        if (selectedStartDate == null) {
            return false;
        }
        return !date.before(selectedStartDate) && !date.after(selectedEndDate);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rows are three quarters as tall as a column is wide: one header row plus six day rows.
        int height = resolveSize((int) (width / (float) COLUMNS * 0.75f * (ROWS + 1))
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) (ROWS + 1);
        textPaint.setTextSize(cellHeight * 0.4f);
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        textPaint.setColor(WEEK_TEXT_COLOR);
        for (int col = 0; col < COLUMNS; col++) {
            canvas.drawText(WEEK_TEXT[col], cellLeft(col) + cellWidth / 2,
                    getPaddingTop() + cellHeight / 2 - textOffset, textPaint);
        }

        Date today = startOfDay(new Date());
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < cells.length; i++) {
            Date date = cells[i];
            float left = cellLeft(i % COLUMNS);
            float top = cellTop(i / COLUMNS);
            boolean selected = isSelected(date);
            if (selected || date.equals(downDate)) {
                bgPaint.setColor(selected ? SELECTED_BG_COLOR : DOWN_BG_COLOR);
                canvas.drawCircle(left + cellWidth / 2, top + cellHeight / 2,
                        Math.min(cellWidth, cellHeight) * 0.45f, bgPaint);
            }
            if (selected) {
                textPaint.setColor(SELECTED_TEXT_COLOR);
            } else if (!isInCurrentMonth(date)) {
                textPaint.setColor(OTHER_MONTH_TEXT_COLOR);
            } else if (date.equals(today)) {
                textPaint.setColor(TODAY_TEXT_COLOR);
            } else {
                textPaint.setColor(TEXT_COLOR);
            }
            c.setTime(date);
            canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2,
                    top + cellHeight / 2 - textOffset, textPaint);
        }
    }

    private float cellLeft(int column) {
        return getPaddingLeft() + column * cellWidth;
    }

    private float cellTop(int dayRow) {
        // Day rows start below the week-day header row.
        return getPaddingTop() + (dayRow + 1) * cellHeight;
    }

    /**
     * Day at a touch point, or null outside the day grid.
     */
    private Date dateAt(float x, float y) {
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        int col = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight) - 1;
        if (x < getPaddingLeft() || col >= COLUMNS || row < 0 || row >= ROWS) {
            return null;
        }
        return cells[row * COLUMNS + col];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downDate = dateAt(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The day counts only if the finger is released on the day it went down on.
                Date upDate = dateAt(event.getX(), event.getY());
                if (downDate != null && downDate.equals(upDate)) {
                    select(downDate);
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
                    }
                }
                downDate = null;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                downDate = null;
                invalidate();
                break;
        }
        return true;
    }

    private void select(Date date) {
        if (selectMore && waitingForEnd) {
            // Second tap of a range: the earlier of the two days becomes the start.
            if (date.before(selectedStartDate)) {
                selectedEndDate = selectedStartDate;
                selectedStartDate = date;
            } else {
                selectedEndDate = date;
            }
            waitingForEnd = false;
        } else {
            // A single day, or the first tap of a range, which starts as that one day.
            selectedStartDate = date;
            selectedEndDate = date;
            waitingForEnd = selectMore;
        }
    }
}

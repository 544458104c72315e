package com.torlelio.doctormobile.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as the confirm-order progress goes from 0 to 100.
 * setProgress may be called from a worker thread.
 */
public class ConfirmOrderCircleProgressView extends View {

    private static final int MAX_PROGRESS = 100;
    private static final int RING_COLOR = Color.parseColor("#DDDDDD");
    private static final int PROGRESS_COLOR = Color.parseColor("#2DB7F5");

    private Paint ringPaint;
    private Paint progressPaint;
    private RectF oval = new RectF();
    private volatile int progress = 0;

    public ConfirmOrderCircleProgressView(Context context) {
        super(context);
        init();
    }

    public ConfirmOrderCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfirmOrderCircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(RING_COLOR);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    /**
     * Progress out of 100. The redraw is posted, so this is safe off the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }
        // The stroke is a tenth of the diameter and is drawn inside the view bounds.
        float stroke = Math.max(1f, diameter / 10f);
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (width - diameter) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f + stroke / 2f;
        oval.set(left, top, left + diameter - stroke, top + diameter - stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, 360f * progress / MAX_PROGRESS, false, progressPaint);
    }
}

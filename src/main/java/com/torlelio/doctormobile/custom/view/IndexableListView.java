/*
 * Overlays a section index on a ListView and drives scrolling from it. sections() is the one gate:
 * it gives null when the index is off, the adapter is no SectionIndexer, or it reports no
 * sections, and draw and onTouchEvent then act as a plain list. touchedSection links the two:
 * onTouchEvent sets it through jumpToSection, draw shows the preview while it is in range, and up
 * or cancel resets it to -1. The indexer is only taken from setAdapter.
 */
package com.torlelio.doctormobile.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar (e.g. A-Z) along its right edge. The bar lists the sections of an
 * adapter that implements SectionIndexer; touching or dragging along it jumps the list to the
 * section under the finger and shows that section large in the middle. Lists whose adapter is not
 * a SectionIndexer, or with the index turned off, behave as a plain ListView.
 */
public class IndexableListView extends ListView {

    private static final int BAR_TEXT_COLOR = Color.parseColor("#666666");
    private static final int PREVIEW_BG_COLOR = Color.parseColor("#99000000");

    private boolean indexableEnabled = true;
    /**
     * Set only in setAdapter; null when the adapter does not implement SectionIndexer.
     */
    private SectionIndexer indexer;
    /** Section under the finger while the bar is touched, or -1. */
    private int touchedSection = -1;

    private Paint barPaint;
    private Paint previewPaint;
    private Paint previewTextPaint;
    private RectF previewRect = new RectF();
    /**
     * Scales sizes given in dp, e.g. the 20 dp bar is 40 px at density 2.
     */
    private float density;

    public IndexableListView(Context context) {
        super(context);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Paints are built once and reused on each draw; only the bar text size changes per frame.
     */
    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(BAR_TEXT_COLOR);
        barPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewPaint.setColor(PREVIEW_BG_COLOR);
        previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(40 * density);
    }

    public void setIndexableEnabled(boolean enabled) {
        indexableEnabled = enabled;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    /**
     * Sections are read anew on each draw and touch, so the bar follows the adapter's current
     * sections.
     */
    private Object[] sections() {
        if (!indexableEnabled || indexer == null) {
            return null;
        }
        Object[] sections = indexer.getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    private float barWidth() {
        return 20 * density;
    }

    /**
     * The padded height is split evenly, e.g. 26 sections in 520 px give 20 px slots.
     */
    private float sectionHeight(Object[] sections) {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
    }

    @Override
    public void draw(Canvas canvas) {
        // The rows are drawn first so the bar and preview sit on top of them.
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        float itemHeight = sectionHeight(sections);
        // A letter takes 80% of a slot, capped at 12 dp; e.g. 20 px slots at density 2 give
        // min(16, 24) = 16 px.
        barPaint.setTextSize(Math.min(itemHeight * 0.8f, 12 * density));
        float x = getWidth() - getPaddingRight() - barWidth() / 2;
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the text on centerY.
        float textOffset = (barPaint.descent() + barPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            canvas.drawText(String.valueOf(sections[i]), x, centerY - textOffset, barPaint);
        }
        // The range check covers a section list that shrank while the bar was held.
        if (touchedSection >= 0 && touchedSection < sections.length) {
            // A 70 dp square centred in the view, whatever the scroll position.
            float size = 70 * density;
            previewRect.set((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            canvas.drawRoundRect(previewRect, 8 * density, 8 * density, previewPaint);
            canvas.drawText(String.valueOf(sections[touchedSection]), previewRect.centerX(),
                    previewRect.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2,
                    previewTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that starts on the bar drives the index; others scroll the list.
                if (event.getX() < getWidth() - getPaddingRight() - barWidth()) {
                    return super.onTouchEvent(event);
                }
                jumpToSection(sections, event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves drive the index only after a down on the bar; the drag may then leave the
                // bar sideways and still pick sections by height.
                if (touchedSection < 0) {
                    return super.onTouchEvent(event);
                }
                jumpToSection(sections, event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedSection < 0) {
                    return super.onTouchEvent(event);
                }
                // Release hides the preview; the list stays where the last jump put it.
                touchedSection = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void jumpToSection(Object[] sections, float y) {
        // Touches above or below the bar are clamped, e.g. with 20 px slots y = 45 gives 2, y = -5
        // gives 0, y past the bottom gives the last section.
        int section = (int) ((y - getPaddingTop()) / sectionHeight(sections));
        section = Math.max(0, Math.min(sections.length - 1, section));
        // Moves within the same slot skip the scroll and the redraw.
        if (section != touchedSection) {
            touchedSection = section;
            int position = indexer.getPositionForSection(section);
            // -1 means the adapter has no row for this or any later section.
            if (position >= 0) {
                // Header rows come before adapter rows in list positions, so their count is added.
                setSelection(position + getHeaderViewsCount());
            }
            invalidate();
        }
    }
}

// Stand-in for liangfeizc's CirclePageIndicator (com.liangfeizc.slidepageindicator): one dot per
// page of a ViewPager, the current page's dot filled. The app never binds it in code, so it binds
// itself to the first ViewPager among its siblings (or its ancestors' children) once attached, and
// follows that pager's page count and current page before each draw.
package com.liangfeizc.slidepageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

/**
 * Each pre-draw pass finds the pager if none is bound yet, then compares its page count and
 * current page with the last ones seen: a new count asks for a fresh measure and draw, and a new
 * page asks only for a redraw. Dots sit one diameter apart, so with a radius of 6 px and three
 * pages onMeasure asks for 3*12 + 2*12 + 1 = 61 px plus padding.
 */
public class CirclePageIndicator extends View implements ViewTreeObserver.OnPreDrawListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int count = -1;
    private int current = -1;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        if (viewPager == null) {
            viewPager = findViewPager();
        }
        int newCount = pageCount();
        int newCurrent = viewPager == null ? -1 : viewPager.getCurrentItem();
        if (newCount != count) {
            count = newCount;
            current = newCurrent;
            requestLayout();
            invalidate();
        } else if (newCurrent != current) {
            current = newCurrent;
            invalidate();
        }
        return true;
    }

    private ViewPager findViewPager() {
        ViewParent parent = getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof ViewPager) {
                    return (ViewPager) group.getChildAt(i);
                }
            }
            parent = group.getParent();
        }
        return null;
    }

    private int pageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = Math.max(pageCount(), 0);
        int width = (int) (getPaddingLeft() + getPaddingRight() + (n > 0 ? n * 2 * radius + (n - 1) * 2 * radius : 0) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = pageCount();
        if (n == 0) {
            return;
        }
        float step = 4 * radius;
        float total = n * 2 * radius + (n - 1) * 2 * radius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int selected = viewPager.getCurrentItem() % n;
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == selected ? fillPaint : strokePaint);
        }
    }
}

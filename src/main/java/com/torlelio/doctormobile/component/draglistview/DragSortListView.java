package com.torlelio.doctormobile.component.draglistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torlelio.doctormobile.R;

/**
 * ListView whose rows are reordered by dragging. A drag starts when a touch goes down on a
 * visible view with id imgDragHandler inside a row; a snapshot of the row then follows the finger,
 * the rows it passes make room for it, and the list scrolls near its top and bottom edges. On
 * release the DropListener gets the row's old and new positions; moving the item in the adapter
 * is the listener's job. The list has no header rows, so positions are adapter positions.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        /**
         * @param from position of the dragged item
         * @param to   position the item should end up at, once removed from "from"
         */
        void drop(int from, int to);
    }

    private DropListener dropListener;

    /** Position of the row being dragged, or INVALID_POSITION when no drag runs. */
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private Bitmap dragBitmap;
    private int dragHeight;
    /** Top of the floating row, in list coordinates. */
    private int floatTop;
    /** Distance from the top of the dragged row to the finger. */
    private int touchOffset;
    private Paint floatPaint;

    public DragSortListView(Context context) {
        super(context);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        floatPaint = new Paint();
        floatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveDrag((int) ev.getY());
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
        }
        return true;
    }

    /**
     * Starts a drag if (x, y) is on the drag handle of a row.
     */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(R.id.imgDragHandler);
        if (handle == null || !handle.isShown() || !isOnView(handle, row, x, y)) {
            return false;
        }
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        dragHeight = row.getHeight();
        touchOffset = y - row.getTop();
        floatTop = row.getTop();
        dragFrom = position;
        dragTo = position;
        invalidate();
        return true;
    }

    /**
     * Whether (x, y), in list coordinates, falls on view, a descendant of row.
     */
    private boolean isOnView(View view, View row, int x, int y) {
        int left = row.getLeft();
        int top = row.getTop();
        for (View v = view; v != row; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    private void moveDrag(int y) {
        floatTop = y - touchOffset;
        // The item goes to the row under the middle of the floating row, within the list's rows.
        int center = floatTop + dragHeight / 2;
        int position = pointToPosition(getWidth() / 2, center);
        if (position == INVALID_POSITION) {
            position = center < getPaddingTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        dragTo = Math.max(0, Math.min(getCount() - 1, position));

        // Near the top or bottom fifth the list scrolls that way, faster closer to the edge.
        int edge = getHeight() / 5;
        if (y < edge) {
            smoothScrollBy(-(edge - y) / 2 - 1, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy((y - (getHeight() - edge)) / 2 + 1, 0);
        }
        invalidate();
    }

    private void stopDrag(boolean drop) {
        int from = dragFrom;
        int to = dragTo;
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidate();
        if (drop && from != to && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (dragFrom == INVALID_POSITION) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int position = getFirstVisiblePosition() + indexOfChild(child);
        // The dragged row is drawn floating instead; the rows between its old and new place move
        // one row towards the old place to make room.
        if (position == dragFrom) {
            return false;
        }
        int shift = 0;
        if (dragFrom < dragTo && position > dragFrom && position <= dragTo) {
            shift = -dragHeight;
        } else if (dragTo < dragFrom && position >= dragTo && position < dragFrom) {
            shift = dragHeight;
        }
        canvas.save();
        canvas.translate(0, shift);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, floatTop, floatPaint);
        }
    }
}

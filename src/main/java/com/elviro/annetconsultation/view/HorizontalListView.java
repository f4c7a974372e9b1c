/*
 * Lays out every adapter item as a child side by side and scrolls by shifting the children left by
 * scrollX during layout, rather than through View scrolling. A GestureDetector turns drags into
 * scrollToOffset calls and flings into a Scroller run. computeScroll feeds the Scroller's position
 * back the same way, and each change requests a new layout. The data observer rebuilds all
 * children from the adapter whenever the data changes, with no view recycling. maxScrollX is
 * recomputed on each layout pass from the children's total width, and scrollToOffset clamps
 * against the value from the last pass.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in one row and scrolls sideways (drag or fling). Item clicks go
 * to the OnItemClickListener with this view as the parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the start; 0 shows the first item at the left padding.
     */
    private int scrollX = 0;
    /**
     * Furthest allowed scroll: total child width minus the inner width, never negative.
     */
    private int maxScrollX = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the list holds still under the finger.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the finger's movement since the last scroll event and is positive
                // when the finger moves left, so adding it moves the content with the finger.
                scrollToOffset(scrollX + (int) distanceX);
                // Keeps an enclosing scrolling parent from taking over the gesture once a sideways
                // drag has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative speed but must
                // increase scrollX. The fling runs between 0 and maxScrollX horizontally, with no
                // vertical travel.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only the tap's x is tested. The child index serves as the adapter position
                // because rebuild adds one child per item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollX = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // getLeft() + scrollX undoes the current shift and gives the child's unscrolled left edge,
        // left padding included. Scrolling there puts the child at the view's left edge, or as
        // near as the clamp allows.
        if (position >= 0 && position < getChildCount()) {
            scrollToOffset(getChildAt(position).getLeft() + scrollX);
        }
    }

    /** 滚动到距起点 offset 像素处（超出范围时停在两端）。 */
    public void scrollToOffset(int offset) {
        // Clamps to [0, maxScrollX]: with maxScrollX 600, an offset of 800 gives 600 and -50 gives
        // 0. The new value takes effect in the next onLayout.
        scrollX = Math.max(0, Math.min(maxScrollX, offset));
        requestLayout();
    }

    private void rebuild() {
        // Every change drops all children and builds a fresh view for each item with no
        // convertView, so every item's view exists at once.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items with no layout params get full-height, content-width ones.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // preventRequestLayout = true avoids one layout request per child; the single
                // requestLayout below covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is measured unconstrained so each child keeps its natural width. Height
            // follows the child's own height param within the parent's spec, minus vertical
            // padding.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Unless the height is exact, the view wraps to its tallest child plus padding; the width
        // stays as super.onMeasure set it.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), height + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Example: three 300 px children in a 600 px wide view with no padding give maxScrollX
        // 300.
        maxScrollX = Math.max(0, total - (right - left - getPaddingLeft() - getPaddingRight()));
        // Re-clamps scrollX after the data or the view shrinks, so the content never leaves a gap
        // at its end.
        scrollX = Math.min(scrollX, maxScrollX);
        int x = getPaddingLeft() - scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame moves to the scroller's current x and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Takes over the gesture once a move arrives, so drags that start on a child still scroll.
        // The detector has already seen the down event, so onScroll has its starting point.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to AdapterView handling when the detector does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}

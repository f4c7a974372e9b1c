/*
 * Places the adapter's items in rows, left to right, starting a new row when the next item would
 * pass the right padding edge, and scrolls the rows vertically. onLayoutChildren measures every
 * item once and records its frame in content coordinates. fill then attaches and positions only
 * the items whose frames meet the visible band at the current offset. scrollVerticallyBy clamps
 * the offset to the content height and calls fill again, so frames, contentHeight and scrollOffset
 * must stay consistent with each other.
 */
package com.elviro.annetconsultation.view.recycle;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Lays the items out like words in a paragraph: left to right, a new line when the next one does
 * not fit. The list scrolls vertically when the lines are taller than the view.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * One rectangle per adapter position, in content coordinates: padding and scrolling are
     * excluded, the item's margins are included.
     */
    private final SparseArray<Rect> frames = new SparseArray<>();
    /**
     * Distance scrolled down from the top of the content, kept between 0 and contentHeight minus
     * the visible height.
     */
    private int scrollOffset = 0;
    private int contentHeight = 0;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            frames.clear();
            contentHeight = 0;
            scrollOffset = 0;
            return;
        }
        // Pre-layout passes return at once, so no separate pre-layout state is kept.
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        frames.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child) + margins(child, true);
            int h = getDecoratedMeasuredHeight(child) + margins(child, false);
            // Wrap rule: with a width of 300 and items 120, 120 and 100 wide, the third starts at
            // x 240; 340 exceeds 300, so it moves to x 0 one line down. The x > 0 test keeps an
            // item wider than the line from leaving an empty line above it.
            if (x + w > width && x > 0) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            frames.put(i, new Rect(x, y, x + w, y + h));
            x += w;
            lineHeight = Math.max(lineHeight, h);
            // Measured views go back to the scrap so fill can reuse them; every item is bound and
            // measured on every layout pass.
            detachAndScrapView(child, recycler);
        }
        contentHeight = y + lineHeight;
        // Keeps the offset valid after the content shrinks: content 500, visible height 400 and
        // offset 150 give a new offset of 100.
        scrollOffset = Math.min(scrollOffset, Math.max(0, contentHeight - verticalSpace()));
        fill(recycler);
    }

    private int margins(View child, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    private int verticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int top = scrollOffset;
        // Before the view has a height, as in an auto-measure pass, the band covers the whole
        // content, so every item is laid out.
        int bottom = scrollOffset + (getHeight() > 0 ? verticalSpace() : contentHeight);
        for (int i = 0; i < getItemCount(); i++) {
            Rect frame = frames.get(i);
            // Items wholly above or below the band are skipped, and so is a position with no
            // frame.
            if (frame == null || frame.bottom < top || frame.top > bottom) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The frame's left edge includes the left margin, so adding leftMargin places the
            // decorated view inside it. Subtracting scrollOffset turns a content y into a view y.
            int left = getPaddingLeft() + frame.left + lp.leftMargin;
            int childTop = getPaddingTop() + frame.top + lp.topMargin - scrollOffset;
            layoutDecorated(child, left, childTop, left + getDecoratedMeasuredWidth(child),
                    childTop + getDecoratedMeasuredHeight(child));
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - verticalSpace());
        int target = Math.max(0, Math.min(max, scrollOffset + dy));
        // Returns the distance actually moved. At offset 90 with a maximum of 100, a dy of 30
        // gives target 100 and 10 consumed, which tells RecyclerView the rest reached the edge.
        int consumed = target - scrollOffset;
        if (consumed == 0) {
            return 0;
        }
        scrollOffset = target;
        fill(recycler);
        return consumed;
    }
}

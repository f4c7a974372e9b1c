/*
 * Draws 1-pixel light grey lines around the cells of a RecyclerView that uses a GridLayoutManager.
 * getItemOffsets reserves the space: one pixel above every cell, one pixel to the right of every
 * cell that does not end a row, and one pixel below cells in the last spanCount positions. onDraw
 * then paints lines into those gaps for the children currently attached. Both methods cast the
 * layout manager, so the decoration needs a GridLayoutManager.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider = new ColorDrawable(0xffd8d8d8);

    /**
     * Each helper paints a one-pixel strip just outside one edge of the child, into the gap that
     * getItemOffsets reserved.
     */
    private void drawBottomDivider(Canvas c, View child) {
        int left = child.getLeft();
        int right = child.getRight();
        int top = child.getBottom();
        int bottom = child.getBottom() + 1;
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    private void drawRightDivider(Canvas c, View child) {
        int left = child.getRight();
        int right = child.getRight() + 1;
        int top = child.getTop();
        int bottom = child.getBottom();
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    private void drawTopDivider(Canvas c, View child) {
        int left = child.getLeft();
        int right = child.getRight();
        int top = child.getTop() - 1;
        int bottom = child.getTop();
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int itemCount = parent.getAdapter().getItemCount();
        int position = parent.getChildLayoutPosition(view);
        //设置边框
        int top = 1;
        int right = 1;
        // Marks the last spanCount positions as the final row. For example, with 7 items and 3
        // columns, positions 4, 5 and 6 give 7-4=3, 7-5=2 and 7-6=1, all at most 3, so each gets a
        // bottom line.
        int bottom = itemCount - position <= spanCount ? 1 : 0;
        // A cell whose 1-based position is a multiple of spanCount ends its row and gets no right
        // gap; with 3 columns that is positions 2, 5 and 8.
        if ((position + 1) % spanCount == 0) {
            right = 0;
        }
        outRect.set(0, top, right, bottom);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (divider == null) {
            return;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Uses the 1-based index among attached children. Every child gets a top line, and all
            // but every spanCount-th child also get a right line.
            int position = i + 1;
            if (position % spanCount == 0) {
                drawTopDivider(c, child);
            } else {
                drawTopDivider(c, child);
                drawRightDivider(c, child);
            }
            // The last spanCount attached children also get a bottom line.
            if (childCount - i <= spanCount) {
                drawBottomDivider(c, child);
            }


        }
    }
}

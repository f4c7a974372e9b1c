/*
 * Draws 1 px grey lines around the items of a RecyclerView laid out by a GridLayoutManager:
 * getItemOffsets reserves the space and onDraw paints into it. Both methods choose by the same
 * rules: every item gets a top line, items outside the last column get a right line, and items in
 * the last row get a bottom line. The layout manager must be a GridLayoutManager, or the casts
 * fail.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDivider extends RecyclerView.ItemDecoration {

    private final int mDividerSize = 1;
    private final Drawable mDividerDarwable;

    public GridDivider() {
        mDividerDarwable = new ColorDrawable(0xffd8d8d8);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mDividerDarwable == null) {
            return;
        }

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();//横向个数
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            //获取屏幕中全部item
            View child = parent.getChildAt(i);
            // The column is decided by the child's index among the views now attached, while
            // getItemOffsets uses the adapter position. With spanCount 3, children 2, 5 and 8
            // count as last-column.
            if ((i + 1) % spanCount == 0) {//最后一列
                drawTop(c, child);
            } else {
                drawTop(c, child);
                drawRight(c, child);
            }
            // With 7 attached children and spanCount 3, indices 4, 5 and 6 satisfy 7 - i <= 3 and
            // get a bottom line.
            if (childSize - i <= spanCount) {
                drawButton(c, child);// 最后一行
            }
        }
    }

    private void drawRight(Canvas canvas, View child) {
        int left = child.getRight();
        int right = child.getRight() + mDividerSize;
        int top = child.getTop();
        int bottom = child.getBottom();
        mDividerDarwable.setBounds(left, top, right, bottom);
        mDividerDarwable.draw(canvas);
    }

    private void drawTop(Canvas canvas, View child) {
        int left = child.getLeft();
        int right = child.getRight();
        int top = child.getTop() - mDividerSize;
        int bottom = child.getTop();
        mDividerDarwable.setBounds(left, top, right, bottom);
        mDividerDarwable.draw(canvas);
    }

    private void drawButton(Canvas canvas, View child) {
        int left = child.getLeft();
        int right = child.getRight();
        int top = child.getBottom();
        int bottom = child.getBottom() + mDividerSize;
        mDividerDarwable.setBounds(left, top, right, bottom);
        mDividerDarwable.draw(canvas);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();//横向个数
        int childCount = parent.getAdapter().getItemCount();
        int position = parent.getChildLayoutPosition(view);
        int bottom = 0;
        int right = 0;
        // Every item reserves 1 px on top, which matches the drawTop call made for each child in
        // onDraw.
        int top = 1;
        int left = 0;
        if ((position + 1) % spanCount == 0) {//最后一列
            right = 0;
        } else {
            right = 1;
        }
        if (childCount - position <= spanCount) {
            bottom = 1;
        } else {
            bottom = 0;
        }
        outRect.set(left, top, right, bottom);
    }
}

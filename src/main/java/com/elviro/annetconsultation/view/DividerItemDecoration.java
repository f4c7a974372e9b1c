/*
 * Reserves a strip of `height` pixels below each list row except the last and paints it in one
 * fill colour. getItemOffsets makes the space and onDraw fills it, and both skip the same rows by
 * comparing the adapter position with the adapter's item count.
 */
package com.elviro.annetconsultation.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin grey line under every row of a vertical list but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public DividerItemDecoration() {
        // Default height is half the screen density, rounded, but never below one pixel: density
        // 3.0 gives round(1.5) = 2, density 1.0 gives round(0.5) = 1, and density 0.75 gives 0,
        // which is raised to 1.
        this(0xFFE5E5E5, Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density / 2)));
    }

    public DividerItemDecoration(int color, int height) {
        this.height = height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Only positions 0 to count - 2 get bottom space; the last row, a missing adapter and a
        // child with no adapter position (-1) get none. With 3 items, positions 0 and 1 get
        // `height` and position 2 gets 0.
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position >= count - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts at the child's bottom plus its bottom margin and follows its
            // translationY, so it moves with rows during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}

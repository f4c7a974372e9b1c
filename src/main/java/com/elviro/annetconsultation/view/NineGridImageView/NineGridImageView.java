/*
 * Turns a list of items into at most nine ImageViews, which the adapter creates and fills, and
 * arranges them as a square grid centred in the view. setImagesData rebuilds the children and must
 * come after setAdapter: with no adapter it keeps the items but shows nothing. The column count
 * follows the child count, and a row with fewer cells than columns is centred horizontally.
 */
package com.elviro.annetconsultation.view.NineGridImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine images in a square grid (like a group's face made of its members' faces): one image
 * fills the square, two to four make a 2 x 2 grid, more a 3 x 3 grid.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX = 9;
    private final int gap;
    private NineGridImageViewAdapter<T> adapter;
    private final List<T> images = new ArrayList<>();

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap between cells is one dp in whole pixels, at least 1: density 2.75 gives 2.
        gap = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> data) {
        images.clear();
        if (data != null) {
            // Only the first nine items are kept.
            images.addAll(data.subList(0, Math.min(MAX, data.size())));
        }
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (T item : images) {
            ImageView imageView = adapter.generateImageView(getContext());
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, item);
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        // 0 or 1 child gives 1 column, 2 to 4 give 2, and 5 to 9 give 3.
        return count <= 1 ? 1 : count <= 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no height limit the view is square at the given width; otherwise the side is the
        // smaller of width and height.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        int size = Math.min(width, height);
        // A height limit of zero with a positive width falls back to the width.
        if (size == 0) {
            size = Math.max(width, height);
        }
        int columns = columns();
        // Example: a 300 px square with 3 columns and gap 2 gives (300 - 4) / 3 = 98 px cells; the
        // 2 px left over become margin.
        int cell = (size - gap * (columns - 1)) / columns;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int count = getChildCount();
        int rows = (count + columns - 1) / columns;
        int size = r - l;
        int cell = (size - gap * (columns - 1)) / columns;
        // The block of rows is centred vertically: 5 images give 3 columns and 2 rows, and with
        // size 300, cell 98 and gap 2, top = (300 - 196 - 2) / 2 = 51.
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int column = i % columns;
            int inRow = Math.min(columns, count - row * columns);
            // Each row is centred on its own cell count: a full row of 3 starts at (300 - 294 - 4)
            // / 2 = 1, and a second row of 2 puts its cells at 51 and 151.
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2 + column * (cell + gap);
            int y = top + row * (cell + gap);
            getChildAt(i).layout(left, y, left + cell, y + cell);
        }
    }
}

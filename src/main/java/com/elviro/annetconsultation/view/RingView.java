/*
 * Uses one rounded-rectangle GradientDrawable with a transparent fill as the background, so only
 * its stroke shows; setBackgroundColor recolours that stroke instead of filling the view.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label drawn inside a rounded outline: the "background colour" is the colour of the outline,
 * the inside stays clear.
 */
public class RingView extends TextView {

    private final GradientDrawable ring = new GradientDrawable();

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ring.setShape(GradientDrawable.RECTANGLE);
        ring.setCornerRadius(10 * density);
        ring.setColor(Color.TRANSPARENT);
        // Stroke width is the density rounded, at least 1 px: density 1.5 gives 2 px, and 0.4
        // would give 0 and is raised to 1; its first colour is the text colour at construction.
        ring.setStroke(Math.max(1, Math.round(density)), getCurrentTextColor());
        setBackground(ring);
    }

    @Override
    public void setBackgroundColor(int color) {
        float density = getResources().getDisplayMetrics().density;
        ring.setStroke(Math.max(1, Math.round(density)), color);
        setBackground(ring);
        invalidate();
    }
}

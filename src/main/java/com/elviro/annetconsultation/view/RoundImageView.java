/*
 * Clips the normal ImageView drawing to a circle centred in the view.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle (the largest one that fits).
 */
public class RoundImageView extends ImageView {

    private final Path clip = new Path();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so it follows size changes: a 200×120 view gets radius
        // 60 centred at (100, 60).
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so whatever is drawn after this view's
        // content is not cut.
        canvas.restoreToCount(save);
    }
}

/*
 * Draws the image as usual and, while progress is below 100, lays a half-transparent dark band
 * over its top part and writes the percentage in white at the centre; setProgress clamps the value
 * and asks for a redraw, and onDraw reads it.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with its upload progress over it: below 100 % the part not yet sent is shaded and the
 * percentage is written in the middle; at 100 % the image shows plain.
 */
public class ProgressImageViewNew extends ImageView {

    /**
     * Starts at 100, so a new view shows the plain image until progress is set.
     */
    private int progress = 100;
    private final Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressImageViewNew(Context context) {
        this(context, null);
    }

    public ProgressImageViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shade.setColor(0x88000000);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** 0..100 */
    public void setProgress(int progress) {
        // Clamps to 0..100: 130 becomes 100 and -5 becomes 0; postInvalidate lets this be called
        // from a non-UI thread.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 100) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The shaded band runs from the top down over the part not yet sent: height 200 and
        // progress 30 shade rows 0..140.
        canvas.drawRect(0, 0, width, height * (100 - progress) / 100f, shade);
        // Ascent is negative, so subtracting half of descent plus ascent puts the baseline where
        // the text is centred vertically.
        float y = height / 2f - (text.descent() + text.ascent()) / 2;
        canvas.drawText(progress + "%", width / 2f, y, text);
    }
}

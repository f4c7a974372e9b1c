/*
 * A vertical letter index that draws 27 labels spaced evenly down its height and maps a touch's
 * height to one of them. The selected index does two jobs: onDraw uses it to highlight a label,
 * and onTouchEvent uses it to report each letter only once while the finger stays in that cell.
 * Lifting or cancelling the touch resets the index and notifies the listener. With no listener
 * set, touches still highlight.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z strip beside a contact list: touching or sliding over it reports the letter under the
 * finger, lifting the finger reports the end.
 */
public class AssortView extends View {

    /**
     * Receives the letter under the finger when it changes, then one call when the touch ends.
     */
    public interface OnTouchAssortListener {
        void onTouchAssortChanged(String assort);

        void onTouchAssortUp();
    }

    /**
     * The order is the cell order: a touch index reads this array directly, and "#" is the bottom
     * cell.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchAssortListener listener;
    /**
     * -1 means nothing highlighted, and because no touch index equals -1, the first touch down
     * always reports a letter.
     */
    private int selected = -1;

    public AssortView(Context context) {
        this(context, null);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every cell is an equal share of the height, e.g. 540 px / 27 = 20 px.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? 0xFF2F86F6 : Color.GRAY);
            // Ascent is negative and descent positive, so subtracting their mean moves the
            // baseline until the glyph's middle sits on the cell's middle.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // e.g. y = 250 on a 540 px view: 250 / 540 × 27 = 12.5, truncated to 12, which is "M".
        // Sliding above or below the view gives an out-of-range value that the next line clamps.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Repeated moves inside one cell neither redraw nor call the listener.
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchAssortChanged(LETTERS[index]);
                    }
                }
                // Consuming ACTION_DOWN keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection lets the next touch report a letter even when it is the
                // same one.
                selected = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchAssortUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

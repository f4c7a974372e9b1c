/*
 * Draws a battery in onDraw from only the view's size and one charge value. setPower clamps the
 * value and asks for a redraw. The fill paint is shared by the tip and the level, so both change
 * colour together.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small battery: an outline with a tip, filled to the charge in per cent (red at 20 % or less).
 */
public class BatteryView extends View {

    /**
     * Starts full until setPower is called.
     */
    private int power = 100;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        outline.setStyle(Paint.Style.STROKE);
        // The stroke is at least 1 px, e.g. density 0.75 still gives a 1 px outline.
        outline.setStrokeWidth(Math.max(1, density));
        outline.setColor(Color.WHITE);
        fill.setStyle(Paint.Style.FILL);
    }

    /** 0..100 */
    public void setPower(int power) {
        // e.g. 150 becomes 100 and -5 becomes 0.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = outline.getStrokeWidth();
        // The tip is 1/12 of the width; the body ends where the tip begins, less one stroke.
        float tip = getWidth() / 12f;
        float right = getWidth() - tip - stroke;
        RectF body = new RectF(stroke, stroke, right, getHeight() - stroke);
        canvas.drawRect(body, outline);
        // At 20 or less the tip turns red as well as the level.
        fill.setColor(power <= 20 ? Color.RED : Color.WHITE);
        canvas.drawRect(right, getHeight() / 3f, right + tip, getHeight() * 2 / 3f, fill);
        float inset = stroke * 2;
        // The level is inset by two strokes on each side, e.g. a 100 px body with a 2 px stroke
        // leaves 92 px, so power 50 fills 46 px.
        float width = (body.width() - inset * 2) * power / 100f;
        canvas.drawRect(body.left + inset, body.top + inset, body.left + inset + width, body.bottom - inset, fill);
    }
}

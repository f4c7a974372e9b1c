package com.elviro.annetconsultation.fragment.smartnote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The moving wave shown while the voice is being taken down: a few sine lines across the view whose
 * height follows the last loudness given (0 is flat, 1 fills the view).
 */
public class WaveformView extends View {

    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude = 0.05f;
    private float phase = 0f;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2F86F6);
    }

    /** 0..1（更大的值按 1 画） */
    public void updateAmplitude(float amplitude) {
        this.amplitude = Math.max(0.05f, Math.min(1f, amplitude));
        phase -= 0.15f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        for (int line = 0; line < LINES; line++) {
            float scale = amplitude * (1f - line * 0.3f);
            paint.setAlpha(255 - line * 70);
            path.reset();
            for (int x = 0; x <= width; x += 4) {
                float t = (float) x / Math.max(1, width);
                // The wave is pinned at both ends and swells in the middle.
                float envelope = (float) Math.sin(Math.PI * t);
                float y = middle + (float) (Math.sin(2 * Math.PI * 1.5 * t + phase + line) * middle * scale * envelope);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}

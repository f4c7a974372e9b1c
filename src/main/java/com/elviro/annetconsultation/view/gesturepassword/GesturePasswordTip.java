/*
 * Draws a small 3x3 preview of a gesture pattern: cells whose row-major index (r * 3 + c) is in
 * the password list are filled in the theme color, and the rest are grey outlines. setPassword
 * stores the list and redraws, and onMeasure sizes the cells from the smaller side of the view.
 */
package com.elviro.annetconsultation.view.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.util.DialogUtil;

import java.util.List;

public class GesturePasswordTip extends View {

    private Paint paint;
    private int strokeWidth = 3;
    private int cellSize;
    private int cellRadius;
    private List<Integer> password;

    public GesturePasswordTip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        strokeWidth = DialogUtil.dpToPxForContext(getContext(), 1);
    }

    public void refresh() {
        invalidate(); // 重绘
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // A null password draws every cell as an outline.
                if (password != null && password.contains(r * 3 + c)) {
                    paint.setColor(ContextCompat.getColor(CCPApplication.getInstance(), ThemeResources.getSecondaryColor()));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    paint.setColor(0xff848484);// 设置画笔颜色
                    paint.setStyle(Paint.Style.STROKE);// 设置为空心
                }
                // Each circle is centred in its cell. With imageSize 120 the cells are 40 px wide,
                // the centres fall at 20, 60 and 100, and the radius is 15.
                canvas.drawCircle(c * cellSize + cellSize / 2, r * cellSize + cellSize / 2, cellRadius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int imageSize = height > width ? width : height;
        // The radius is a sixth of the side minus a twenty-fourth, which leaves a gap between
        // neighbouring circles.
        cellRadius = imageSize / 6 - imageSize / 24;
        cellSize = imageSize / 3;
    }

    public void setPassword(List<Integer> password) {
        this.password = password;
        refresh();
    }
}

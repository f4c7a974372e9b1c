/*
 * Draws one cell of a 3x3 gesture grid as a circle whose look follows its selection status: an
 * outline when unselected, or a filled outer ring with an inner disc when selected. Size comes
 * from onMeasure, which turns either the fixed value set through setMeasuredParams or the measured
 * size into a centre and two radii that onDraw uses. The parent grid calls setMeasuredParams
 * before measuring the cell and flips the status through setmCurrentStatus, which redraws at once.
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

public class GestureLockView extends View {
    private int centerX;
    private int centerY;
    private Paint paint;
    private int outerRadius;
    private int innerRadius;
    private int outerColor;
    private int innerColor;
    private int strokeColor;
    /**
     * New cells start unselected, so they draw as outlines until the parent marks them.
     */
    private Status status = Status.STATUS_ON_SELECT; // 当前状态
    private int strokeWidth = 1;
    /**
     * -1 means no fixed size, so onMeasure falls back to the view's own measured width and height.
     */
    private int measuredParams = -1;

    enum Status {
        STATUS_SELECT,// 选中
        STATUS_ON_SELECT// 未选中
    }

    public GestureLockView(Context context) {
        super(context);
        init();
    }

    public GestureLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Draws the unselected look: an outline of the outer radius in the fixed translucent stroke
     * color.
     */
    private void drawStrokeCircle(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);// 设置为空心
        paint.setColor(strokeColor);// 设置画笔颜色
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
    }

    /**
     * Draws the selected look: a full outer circle in the light theme color, then a smaller disc
     * on top in the secondary theme color. The order matters, since the disc must be painted over
     * the ring.
     */
    private void drawFilledCircle(Canvas canvas) {
        // draw ring
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(outerColor);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        // draw disc
        paint.setColor(innerColor);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
    }

    private void init() {
        // The stroke width is converted from dp to pixels before the paint uses it. onMeasure also
        // subtracts it from the outer radius.
        strokeWidth = DialogUtil.dpToPxForContext(getContext(), 1.5f);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        outerColor = ContextCompat.getColor(CCPApplication.getInstance(), ThemeResources.getLightColor());
        innerColor = ContextCompat.getColor(CCPApplication.getInstance(), ThemeResources.getSecondaryColor());
        strokeColor = 0x8A000000;
    }

    public void refresh() {
        invalidate(); // 重绘
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (status) {
            case STATUS_SELECT:
                drawFilledCircle(canvas);
                break;
            case STATUS_ON_SELECT:
                drawStrokeCircle(canvas);
                break;
        }
    }

    /**
     * Uses the smaller side as the square drawing area, so the circle fits either way. For a fixed
     * size of 60 px: the centre is (30, 30), outerRadius is 30 minus the stroke width, and
     * innerRadius is 15.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = measuredParams == -1 ? getMeasuredHeight() : measuredParams;
        int width = measuredParams == -1 ? getMeasuredWidth() : measuredParams;
        int imageSize = height > width ? width : height;
        // 获取圆心的x坐标
        centerX = imageSize / 2;
        centerY = centerX;
        // 半径
        outerRadius = centerX - strokeWidth;
        innerRadius = imageSize / 4;
    }

    public void setMeasuredParams(int measuredParams) {
        this.measuredParams = measuredParams;
    }

    /**
     * Changing the status also invalidates, so callers need no separate refresh.
     */
    public void setmCurrentStatus(Status status) {
        this.status = status;
        refresh();
    }
}

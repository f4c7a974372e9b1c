/*
 * Lets the user drag the button within its parent's bounds; on release after a drag it animates
 * sideways to the left or right edge. A touch that never moves past the system touch slop counts
 * as a click. ACTION_DOWN records the finger's raw screen position and the view's x/y, and
 * ACTION_MOVE and ACTION_UP both measure from those, so a down event must start each gesture.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A round button floating over a screen: it can be dragged anywhere inside its parent and, when
 * let go, moves to the nearer side edge. A tap without dragging is a click.
 */
public class FloatButton extends ImageView {

    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;

    public FloatButton(Context context) {
        this(context, null);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scaled touch slop in pixels: how far a finger may wander before the touch becomes a
        // drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offsets use raw screen coordinates rather than event-local ones, because the
                // view itself moves during the drag and local coordinates would shift with it.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once the slop is exceeded, dragging stays true until the next ACTION_DOWN, so a
                // finger that comes back near its start does not turn the gesture into a click.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging && getParent() instanceof View) {
                    View parent = (View) getParent();
                    // Clamps to [0, parentWidth - width]: in a 1080 px parent, a 150 px button
                    // moved to x 1000 stops at 930, and one moved to -20 stops at 0.
                    setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), startX + dx)));
                    setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), startY + dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (getParent() instanceof ViewGroup) {
                        View parent = (View) getParent();
                        // The snap target comes from the button's centre: with parent width 1080
                        // and a 150 px button at x 400, centre 475 < 540 goes to 0; at x 500,
                        // centre 575 goes to 930.
                        float target = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
                        animate().x(target).setDuration(200).start();
                    }
                } else {
                    // A tap with no drag goes through performClick, so the view's click listener
                    // fires as for a normal click.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

/*
 * Shows a caller-supplied view as a system overlay window through WindowManager and lets the user
 * drag it. The window's position lives in one LayoutParams that both the drag handler and show()
 * use. setView must come before show(), which does nothing without a view. The touch handler reads
 * the click listener when the finger lifts, so setOnClickListener may be called at any time.
 * `showing` tracks whether the view is added, so repeated show() or hide() calls are no-ops and
 * drag updates reach WindowManager only while the window is up.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * A small window floating over every app (it needs the "draw over other apps" permission), like
 * the call timer while a call goes on in the background. It can be dragged; a tap is a click.
 */
public class FloatWindow {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final int touchSlop;
    private View view;
    private View.OnClickListener clickListener;
    private boolean showing;

    public FloatWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        params = new WindowManager.LayoutParams();
        // The overlay window type depends on API level: TYPE_APPLICATION_OVERLAY from Android O
        // on, TYPE_PHONE before it.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath, and touches
        // outside the window go to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With TOP|START gravity, x and y are offsets from the screen's top-left corner. The
        // window starts at the left edge, a quarter of the way down: y = 480 on a 1920 px tall
        // screen.
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = context.getResources().getDisplayMetrics().heightPixels / 4;
    }

    public void setView(View view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The drag starts from the window's params rather than the view's own
                        // position, because the whole window is what moves.
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are truncated to int because LayoutParams.x and y are ints.
                        int dx = (int) (event.getRawX() - downX);
                        int dy = (int) (event.getRawY() - downY);
                        // Once dragging starts it stays on for the rest of the gesture, so later
                        // small moves still follow the finger.
                        if (dragging || Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                            params.x = startX + dx;
                            params.y = startY + dy;
                            // The position is kept in params even while hidden, so the next show()
                            // adds the window where it was last dragged.
                            if (showing) {
                                windowManager.updateViewLayout(FloatWindow.this.view, params);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A lift with no drag counts as a click and is reported with the touched
                        // view.
                        if (!dragging && clickListener != null) {
                            clickListener.onClick(v);
                        }
                        return true;
                    default:
                        // Other actions, such as cancel, are not consumed.
                        return false;
                }
            }
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing || view == null || windowManager == null) {
            return;
        }
        try {
            windowManager.addView(view, params);
            // showing is set only after addView returns, so a failed add leaves hide() doing
            // nothing.
            showing = true;
        } catch (RuntimeException e) {
            // No permission to draw over other apps: the window stays hidden.
            showing = false;
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        // The view is removed but params keep their values, so a later show() puts the window back
        // in the same place.
        windowManager.removeView(view);
        showing = false;
    }
}

package app.pin.ui;

import android.view.MotionEvent;
import android.view.View;

// Class implementing onTouch() listener
final class OutsideTouchListener implements View.OnTouchListener {
    // Fields
    private View view; // view whose bounds are checked

    // Constructor
    OutsideTouchListener(android.view.View aview) {
        // Set fields
        this.view = aview;
    }

    // Override onTouch() interface
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // If coords outside of the view bounds, return true
        return event.getY() < 0 || event.getY() > this.view.getHeight() || event.getX() < 0
                || event.getX() > this.view.getWidth();
    }
}

package app.pin.ui;

import android.view.MotionEvent;
import android.view.View;

// Class implementing onTouch() listener
final class TopEdgeTouchListener implements View.OnTouchListener {
    // Override onTouch()
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // If touch is above the view's top edge, return true
        return event.getY() < 0;
    }
}

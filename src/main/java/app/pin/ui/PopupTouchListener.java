/*
 * Swallows touches that fall outside the anchor view's width and height. Touches inside pass
 * through to the popup.
 */
package app.pin.ui;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {
    private View anchorView;

    PopupTouchListener(View view) {
        anchorView = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the popup does not react to it.
        if ((event.getY() < 0.0F) || (event.getY() > anchorView.getHeight()) || (event.getX() < 0.0F) || (event.getX() > anchorView.getWidth())) {
            return true;
        }
        return false;
    }
}

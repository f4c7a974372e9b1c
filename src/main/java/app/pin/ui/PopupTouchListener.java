package app.pin.ui;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {
    private View anchorView;

    PopupTouchListener(View paramView) {
        anchorView = paramView;
    }

    /**
     * Consumes touches outside the anchor view's bounds; only touches inside reach the popup.
     */
    @Override
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        if ((paramMotionEvent.getY() < 0.0F) || (paramMotionEvent.getY() > anchorView.getHeight()) || (paramMotionEvent.getX() < 0.0F) || (paramMotionEvent.getX() > anchorView.getWidth())) {
            return true;
        }
        return false;
    }
}

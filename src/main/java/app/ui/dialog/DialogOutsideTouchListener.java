/*
 * Consumes touches outside the anchor view's bounds, so taps beyond the dialog's content do
 * nothing. The builder argument is not stored.
 */
package app.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

final class DialogOutsideTouchListener implements View.OnTouchListener {
    private View anchorView;

    DialogOutsideTouchListener(PopupDialog.Builder builder, View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if ((event.getY() < 0.0F) || (event.getY() > anchorView.getHeight()) || (event.getX() < 0.0F) || (event.getX() > anchorView.getWidth())) {
            return true;
        }
        return false;
    }
}

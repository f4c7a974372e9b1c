/*
 * Dismisses the PIN keyboard when a touch falls outside the root view by more than the window
 * touch slop. It always returns false, so the touch still reaches the view's normal handling.
 */
package app.pin.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

final class OutsideTouchDismissListener implements View.OnTouchListener {
    private Context context;

    OutsideTouchDismissListener(Context context) {
        this.context = context;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View rootView = v.getRootView();
        // Example with a slop of 16 and a root width of 1080: x = -20 dismisses, x = 1090 does not
        // (1090 ≤ 1096), and x = 1100 dismisses.
        if ((x < -slop) || (y < -slop) || (x > slop + rootView.getWidth()) || (y > slop + rootView.getHeight())) {
            AuthPopups.keyboardPopup.dismiss();
        }
        return false;
    }
}

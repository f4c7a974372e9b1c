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
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        int x = (int) paramMotionEvent.getX();
        int y = (int) paramMotionEvent.getY();
        int i = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View localView = paramView.getRootView();
        // Dismisses only beyond the root bounds plus the touch slop: slop 16 and width 1080
        // dismiss at x 1097, not at 1096. Returns false, so the event still propagates.
        if ((x < -i) || (y < -i) || (x > i + localView.getWidth()) || (y > i + localView.getHeight())) {
            AuthPopups.keyboardPopup.dismiss();
        }
        return false;
    }
}

package app.pin.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

// Class implementing onTouch() method
final class PopupDismissTouchListener implements View.OnTouchListener {
    // Fields
    private PopupWindow popup; // popup window
    private android.content.Context context; // context of activity from which call originated

    // Constructor
    PopupDismissTouchListener(PopupWindow apopup, android.content.Context acontext) {
        // Set fields
        this.popup = apopup;
        this.context = acontext;
    }

    // Override onTouch()
    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // If user touched outside of popup
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Dismiss popup
            this.popup.dismiss();

            // Dismiss keyboard
            AuthPopups.dismissKeyboard();

            // Finish parent activity
            ((Activity) this.context).finish();
            // Returning true consumes the outside touch after closing popup and keyboard and
            // ending the activity. The context must be an Activity, or the cast throws
            // ClassCastException.
            return true;
        }

        // Other touches fall through to default handling.
        return false;
    }
}

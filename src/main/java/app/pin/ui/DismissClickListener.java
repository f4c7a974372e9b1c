package app.pin.ui;

import android.view.View;

// Click listener for the dismissal button
final class DismissClickListener implements View.OnClickListener {
    // Constructor
    DismissClickListener(DeleteConfirmClickListener ignored) {
    }

    // Override onClick()
    @Override
    public final void onClick(View v) {
        // Dismiss popup
        AuthPopups.dismissInfoPopup();
    }
}

package app.pin.ui;

import android.view.View;

// Class implementing click listener
final class CancelClickListener2 implements View.OnClickListener {
    // Fields
    private android.os.Handler handler; // message handler

    // Constructor
    CancelClickListener2(android.os.Handler ahandler) {
        // On click this sets the user-cancelled flag, dismisses the info popup and posts 2115 with
        // no data.
        this.handler = ahandler;
    }

    // Override onClick()
    @Override
    public final void onClick(View v) {
        // Set UC flag
        AuthPopups.userCancelled = true;

        // Dismiss Popup
        AuthPopups.dismissInfoPopup();

        // Return result
        AuthResults.postResult(2115, null, this.handler);
    }
}

package app.pin.ui;

import android.view.View;

// Click listener for the continue button
final class ContinueClickListener implements View.OnClickListener {
    // Fields
    private DeleteConfirmClickListener parent; // DeleteConfirm listener

    // Constructor
    ContinueClickListener(DeleteConfirmClickListener aparent) {
        this.parent = aparent;
    }

    // Override onClick()
    @Override
    public final void onClick(View v) {
        // Set UC flag
        AuthPopups.userCancelled = true;

        // Dismiss keyboard and info popups
        AuthPopups.keyboardPopup.dismiss();
        // The keyboard popup closes before the info popup. Result 2021 goes to the handler of the
        // DeleteConfirmClickListener that created this listener.
        AuthPopups.dismissInfoPopup();

        // Return result
        AuthResults.postResult(2021, null, this.parent.handler);

    }
}

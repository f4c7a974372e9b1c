package app.pin.ui;

import android.view.View;

// Class implementing listener
final class ConfirmClickListener implements View.OnClickListener {
    // Fields
    private StringBuffer buffer;
    /**
     * Posts the real chars from the shared buffer, not the masked text, with code 2119. The popup
     * is not dismissed here.
     */
    private android.os.Handler handler; // message handler

    // Constructor
    ConfirmClickListener(StringBuffer abuffer, android.os.Handler ahandler) {
        // Set fields
        this.buffer = abuffer;
        this.handler = ahandler;
    }

    // Override onClick()
    @Override
    public final void onClick(View v) {
        // Set UC flag
        AuthPopups.userCancelled = true;

        // Return result
        AuthResults.postResult(2119, this.buffer.toString(), this.handler);
    }
}

package app.pin.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

// Class implementing click listener
final class BackspaceClickListener implements View.OnClickListener {
    // Fields
    private EditText input;
    /**
     * Holds the real typed chars while input shows only mask dots. Each press trims one char from
     * both so they stay the same length.
     */
    private StringBuffer buffer;
    /**
     * Root view passed to resetConfirmButton and searched for the placeholder icon.
     */
    private View view;

    // Constructor
    BackspaceClickListener(EditText ainput, StringBuffer abuffer, View aview) {
        // Set fields
        this.input = ainput;
        this.buffer = abuffer;
        this.view = aview;
    }

    // Override onClick()
    @Override
    public final void onClick(View v) {
        // Instantiate string buffer
        StringBuffer sb = new StringBuffer(input.getText().toString());

        // If text not empty
        if (sb.length() != 0) {
            // Delete last char in buffer
            sb.delete(sb.length() - 1, sb.length());

            // Delete last char in edittext
            input.setText(sb.toString());

            // Delete last char in edittext data buffer
            this.buffer.delete(this.buffer.length() - 1, this.buffer.length());
        }

        // If PIN length < 6 chars
        if (sb.length() < 6) {
            // Remove highlight from confirm button
            AuthPopups.resetConfirmButton(this.view);
        }

        // If PIN length == 0
        if (sb.length() == 0) {
            // Show icon instead of digits
            ((ImageView) this.view.findViewById(805306375)).setVisibility(View.VISIBLE);
        }
    }

}

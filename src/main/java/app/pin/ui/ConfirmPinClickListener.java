package app.pin.ui;

import android.content.Context;
import android.view.View;
import app.auth.store.CertStore;
import app.ui.error.SignetException;

// Class implementing click listener
final class ConfirmPinClickListener implements View.OnClickListener {
    // Fields
    private int mode; // mode
    private Context context; // parent activity context
    private android.os.Handler handler; // message handler

    // Constructor
    ConfirmPinClickListener(int mode, android.content.Context acontext, android.os.Handler ahandler) {
        // Set fields
        this.mode = mode;
        this.context = acontext;
        this.handler = ahandler;
    }

    // Override onClick()
    @Override
    public final void onClick(View v) {
        // Set UC flag
        AuthPopups.userCancelled = true;

        // Dismiss popups
        AuthPopups.dismissConfirmPopup();

        // If confirm mode
        if (this.mode == AuthPopups.Mode.confirmMode) {
            // Only confirm mode posts anything; other modes just dismiss. The stored random PIN
            // for the CURRENT_MSSP_ID entry is posted with code 2119, the same code a typed PIN
            // uses, and a store failure posts the error instead.
            String authResult = null;
            try {
                // Read random PIN
                authResult = CertStore.getInstance(this.context).readValue(
                    ConfigStore.readConfig(this.context, "CURRENT_MSSP_ID"), "_RANDOM_PIN");

                // Return result
                AuthResults.postResult(2119, authResult, this.handler);

            } catch (SignetException se) {
                AuthResults.postError(se, this.handler);
            }
        }
    }
}

package app.pin.ui;

import android.os.Message;
import app.ui.keyboard.Constants;
import app.ui.dialog.PopupDialog;

/**
 * Handles the what codes 1, -1 and 0; any other code is ignored.
 */
final class AuthResultHandler extends android.os.Handler {
    // Fields
    private android.content.Context context; // parent activity's context
    private android.os.Handler handler; // parent activity's handler
    private PopupDialog.Builder callback; // passed on when showing the failure message
    private PopupDialog pinDialog; // PIN entry popup

    // Constructor
    AuthResultHandler(PopupDialog apinDialog, android.content.Context acontext, android.os.Handler ahandler,
                      PopupDialog.Builder acallback) {
        // Set fields
        this.pinDialog = apinDialog;
        this.context = acontext;
        this.handler = ahandler;
        this.callback = acallback;
    }

    // Override handleMessage()
    @Override
    public final void handleMessage(Message msg) {
        // Act according to message code
        switch (msg.what) {
            // Both 1 and -1 close the prompt and reset pendingMode, which FingerprintAuthCallback
            // counts failed attempts in, so the next prompt starts at zero.
            case 1:
                // Set active flag to false
                PopupDialog.active = false;

                // Dismiss pin prompt
                this.pinDialog.dismiss();

                // Reset pendingMode
                AuthPopups.pendingMode = 0;
                break;
            // Falls back to the keyboard. The flag passed is true only when KEYBOARD_RESET_SHOW
            // equals Constants.trueValue, ignoring case.
            case -1:
                // Set active flag to false
                PopupDialog.active = false;

                // Dismiss pin prompt
                this.pinDialog.dismiss();

                // Show keyboard, passing whether the reset flag is configured
                if (ConfigStore.readConfig(this.context, "KEYBOARD_RESET_SHOW")
                        .equalsIgnoreCase(Constants.trueValue)) {
                    AuthPopups.showKeyboard(this.context, true, this.handler);
                } else {
                    AuthPopups.showKeyboard(this.context, false, this.handler);
                }

                // Reset pendingMode
                AuthPopups.pendingMode = 0;
                break;
            // A single failure leaves the prompt open and the counter unchanged.
            case 0:
                // Show fail message
                AuthPopups.showFailure(this.context, this.callback);
                break;
        }
    }
}

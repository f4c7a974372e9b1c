/*
 * Handles the fingerprint dialog's button: it cancels any running scan, clears the shared signal,
 * closes the dialog and sends 2115 through the builder's handler. It clears PopupDialog.active
 * first so the dialog's DismissListener stays silent.
 */
package app.ui.dialog;

import android.os.CancellationSignal;
import android.os.Message;
import android.view.View;

import app.pin.ui.AuthPopups;

final class DialogConfirmClickListener implements View.OnClickListener {
    private PopupDialog.Builder builder;
    private PopupDialog dialog;

    DialogConfirmClickListener(PopupDialog.Builder builder, PopupDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Cleared before dismiss() below, which fires DismissListener. Without this, that listener
        // would cancel again and send a second 2115.
        PopupDialog.active = false;
        CancellationSignal cancellationSignal = AuthPopups.cancelSignal;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }

        // Nulled so the next authenticateFingerprint creates a fresh signal, since a cancelled one
        // stays cancelled.
        AuthPopups.cancelSignal = null;
        dialog.dismiss();
        Message message = Message.obtain();
        message.what = 2115;
        this.builder.handler.sendMessage(message);
    }
}

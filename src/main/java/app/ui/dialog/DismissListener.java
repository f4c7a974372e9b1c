/*
 * Runs whenever a PopupDialog closes. If active is still true, meaning the confirm button did not
 * cause the close, it cancels the fingerprint scan, clears the signal and sends 2115.
 */
package app.ui.dialog;

import android.os.CancellationSignal;
import android.os.Message;
import android.widget.PopupWindow;

import app.pin.ui.AuthPopups;

final class DismissListener implements PopupWindow.OnDismissListener {
    private PopupDialog.Builder builder;

    DismissListener(PopupDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onDismiss() {
        // active is false only after DialogConfirmClickListener has already cancelled and
        // reported, so this check keeps the result to one message.
        if (PopupDialog.active) {
            CancellationSignal cancellationSignal = AuthPopups.cancelSignal;
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            AuthPopups.cancelSignal = null;
            Message message = Message.obtain();
            message.what = 2115;
            this.builder.handler.sendMessage(message);
        }
    }
}

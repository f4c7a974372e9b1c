/*
 * Handles the Cancel button on the confirm popup: it closes the popup and reports 2115 to the
 * handler.
 */
package app.pin.ui;

import android.os.Handler;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private Handler handler;

    CancelClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        // Set before dismissing, so the PopupDismissListener fired by the dismissal skips its own
        // 2115 and the result is sent only once.
        AuthPopups.userCancelled = true;
        AuthPopups.dismissConfirmPopup();
        AuthResults.send(2115, null, handler);
    }
}

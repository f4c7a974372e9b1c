/*
 * Runs when the PIN keyboard popup closes: it marks the keyboard hidden in Constants, restores
 * window opacity on the UI thread, and sends 2115 unless the user cancelled.
 */
package app.pin.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

import app.ui.keyboard.Constants;

final class KeyboardDismissListener implements PopupWindow.OnDismissListener {
    private Handler handler;
    final Context context;

    KeyboardDismissListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void onDismiss() {
        Constants.keyboardShowing = false;
        ((Activity) this.context).runOnUiThread(new AlphaRestoreRunnable(this));
        // userCancelled is true only after a cancel listener has already reported, so this check
        // keeps the result to one message.
        if (!AuthPopups.userCancelled) {
            AuthResults.send(2115, null, handler);

        }
    }
}

/*
 * Runs when the confirm popup closes: it restores window opacity on the UI thread and sends 2115
 * unless Cancel already reported.
 */
package app.pin.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    private Handler handler;
    final Context context;

    PopupDismissListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void onDismiss() {
        ((Activity) this.context).runOnUiThread(new AlphaResetRunnable(this));
        if (!AuthPopups.userCancelled) {
            AuthResults.send(2115, null, handler);
        }
    }
}

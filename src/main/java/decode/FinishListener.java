/*
 * Finishes the given activity when a dialog is cancelled or clicked, or when run directly, which
 * InactivityTimer does on its timer thread.
 */
package decode;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, Runnable {

    private final Activity activity;

    public FinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public final void run() {
        activity.finish();
    }

}

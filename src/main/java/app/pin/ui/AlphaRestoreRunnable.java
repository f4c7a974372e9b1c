/*
 * Restores full window opacity for the activity held by a KeyboardDismissListener, which posts
 * this to the UI thread on dismiss.
 */
package app.pin.ui;

final class AlphaRestoreRunnable implements Runnable {
    private KeyboardDismissListener dismissListener;

    AlphaRestoreRunnable(KeyboardDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public final void run() {
        AuthPopups.restoreWindowAlpha(dismissListener.context, 1.0F);
    }
}

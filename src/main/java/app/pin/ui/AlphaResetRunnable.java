/*
 * Sets the window alpha of the activity held by a PopupDismissListener back to full opacity when
 * run.
 */
package app.pin.ui;

final class AlphaResetRunnable implements Runnable {
    private PopupDismissListener popupListener;

    AlphaResetRunnable(PopupDismissListener listener) {
        popupListener = listener;
    }

    @Override
    public final void run() {
        AuthPopups.restoreWindowAlpha(popupListener.context, 1.0F);
    }
}

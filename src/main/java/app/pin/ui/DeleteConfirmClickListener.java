/*
 * Handles a click by opening an info popup whose continue button posts result 2021 through this
 * listener's handler and whose dismiss button only closes the popup.
 */
package app.pin.ui;

import android.view.View;

// Class implementing click listener
final class DeleteConfirmClickListener implements View.OnClickListener {
    // Fields
    private android.content.Context context;
    /**
     * Left package-visible because ContinueClickListener reads it through its parent reference
     * when posting the result.
     */
    final android.os.Handler handler;

    // Constructor
    DeleteConfirmClickListener(android.content.Context acontext, android.os.Handler ahandler) {
        this.context = acontext;
        this.handler = ahandler;
    }

    // Override onClick()
    @Override
    public final void onClick(View v) {
        // Show popup
        AuthPopups.showInfoPopup(this.context,
                "\u672c\u64CD\u4F5C\u5C06\u5220\u9664\u672C\u5730\u8BC1\u4E66\n\n\u786E\u8BA4\u7EE7\u7EED?",
                this.handler,
                new ContinueClickListener(this), // continue button
                new DismissClickListener(this) // dismiss button
        );
    }
}

/*
 * When run, loads the bundled active_pin.html page into the activity's web view, replacing the
 * page it showed.
 */
package cn.org.bjca.signet.coss.component.core.activity;

final class ActivePinRunnable implements Runnable {
    private SignetCossApiActivity activity;

    ActivePinRunnable(SignetCossApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.webView.loadUrl("file:///android_asset/CossPages/active_pin.html");
    }
}

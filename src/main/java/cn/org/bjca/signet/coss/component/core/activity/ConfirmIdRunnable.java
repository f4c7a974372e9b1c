/*
 * When run, loads the bundled confirmID.html page into the web view of the handler's activity.
 * ResultHandler posts it so the load is queued on that view's thread.
 */
package cn.org.bjca.signet.coss.component.core.activity;

final class ConfirmIdRunnable implements Runnable {

    private ResultHandler handler;

    ConfirmIdRunnable(ResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.activity.webView.loadUrl("file:///android_asset/CossPages/confirmID.html");
    }
}

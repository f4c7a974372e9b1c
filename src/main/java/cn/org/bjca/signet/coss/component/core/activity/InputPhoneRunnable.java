/*
 * When run, loads the bundled inputPhoneNum.html page into the activity's web view;
 * MainMessageHandler posts it for code 2025.
 */
package cn.org.bjca.signet.coss.component.core.activity;

final class InputPhoneRunnable implements Runnable {

    private MainMessageHandler handler;

    InputPhoneRunnable(MainMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.activity.webView.loadUrl("file:///android_asset/CossPages/inputPhoneNum.html");
    }
}

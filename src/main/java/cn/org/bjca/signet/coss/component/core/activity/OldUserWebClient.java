/*
 * Web view client for olduser.html. When that page finishes loading, it calls the page's getIDType
 * script with the id type given at construction. It leaves other pages alone and hands SSL errors
 * to AuthResults.handleSslError.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.pin.ui.AuthResults;

class OldUserWebClient extends WebViewClient {
    private SignetCossApiActivity activity;
    private String idType;

    OldUserWebClient(SignetCossApiActivity activity, String idType) {
        this.activity = activity;
        this.idType = idType;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (url.equalsIgnoreCase("file:///android_asset/CossPages/olduser.html")) {
            this.activity.webView.loadUrl("javascript:getIDType('" + this.idType + "')");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AuthResults.handleSslError(activity, handler, error);
    }
}

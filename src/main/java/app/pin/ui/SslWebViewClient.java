/*
 * A WebViewClient whose page start, finish and error callbacks keep the default behaviour. SSL
 * errors are routed to AuthResults.handleSslError together with the context given at construction.
 * Whether an SSL-error page continues to load or is cancelled is therefore decided there and not
 * in this class. The shown code never attaches this client to a WebView.
 */
package app.pin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SslWebViewClient extends WebViewClient {
    private Context context;

    SslWebViewClient(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * The SslErrorHandler is handed over without proceed() or cancel() being called here. Whether
     * the page load continues depends entirely on AuthResults.handleSslError.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AuthResults.handleSslError(context, handler, error);
    }
}

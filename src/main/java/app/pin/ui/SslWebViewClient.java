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
    public final void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
    }

    @Override
    public final void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, paramString, paramBitmap);
    }

    @Override
    public final void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2) {
        super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
    }

    /**
     * The SslErrorHandler is handed over without proceed() or cancel() being called here. Whether
     * the page load continues depends entirely on AuthResults.handleSslError.
     */
    @Override
    public final void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError) {
        AuthResults.handleSslError(context, paramSslErrorHandler, paramSslError);
    }
}

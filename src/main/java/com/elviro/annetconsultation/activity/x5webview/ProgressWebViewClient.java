/*
 * Extends the activity's URL-overriding client to drive its progress bar. The bar is shown and
 * reset to zero when a page starts and hidden when it finishes, while the chrome client fills in
 * progress between.
 */
package com.elviro.annetconsultation.activity.x5webview;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * 设置加载进度的WebViewClient
 */
class ProgressWebViewClient extends X5WebViewActivity.UrlOverrideWebViewClient {
    final X5WebViewActivity activity;

    ProgressWebViewClient(X5WebViewActivity activity) {
        // UrlOverrideWebViewClient is an inner class, so its constructor needs the enclosing
        // activity through a qualified super call.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        activity.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(0);
    }
}

/*
 * Hosts an X5 web view that shows a URL passed in the launching Intent, with an optional title
 * bar, back and refresh buttons, and a progress bar. onCreate reads the extras, binds the views,
 * configures settings and clients, then loads the URL; each step uses fields set by the one
 * before. A page's file input goes through a permission request and an external picker. The
 * picker's result returns in onActivityResult under request code 14, where the pending
 * fileCallback is answered and cleared. Pages can close the activity through two JavaScript
 * bridges. releaseWebView tears the web view down and nulls the field, so later lifecycle calls
 * skip it.
 */
package com.elviro.annetconsultation.activity.x5webview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

public class X5WebViewActivity extends MVPBaseActivity<Object, Object> implements BaseView {

    private FrameLayout headLayout;
    private TextView titleView;
    private String webUrl;
    private String activityTitle;
    private boolean showTitle;
    private WebSettings webSettings;
    private ImageView refreshView;
    /**
     * Package-private so ProgressWebViewClient can show, hide and reset it.
     */
    ProgressBar progressBar;
    private WebView webView;
    /**
     * Pending file-chooser callback from the page; it is held until the picker result or a
     * permission denial answers it, then cleared so it is answered once.
     */
    private ValueCallback<Uri[]> fileCallback;

    /**
     * 读取Intent中的参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without an Intent, webUrl stays null and showTitle false, which hides the head bar.
        if (intent == null) return;
        webUrl = intent.getStringExtra("webUrl");
        activityTitle = intent.getStringExtra("activity_title");
        // Defaults to true when the extra is absent; start passes false and startWithTitle passes
        // true.
        showTitle = intent.getBooleanExtra("isShowTitle", true);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        headLayout = findViewById(R.id.fl_head);
        headLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        titleView = findViewById(R.id.tv_title);
        // Blank input shows an empty title, which a non-blank page title from onReceivedTitle may
        // replace later.
        titleView.setText(CommonUtil.isBlank(activityTitle) ? "" : activityTitle);

        refreshView = findViewById(R.id.iv_refresh);
        refreshView.setOnClickListener(this::onRefreshClicked);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.setOnLongClickListener(new ImageLongClickListener(webView));
    }

    /**
     * Non-static so it can start activities through the enclosing instance; ProgressWebViewClient
     * subclasses it.
     */
    public class UrlOverrideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logMessage("地址："+url);
            // http, https and file URLs match these prefixes and stay in the web view; anything
            // else, e.g. tel:123, is handed to the system as an ACTION_VIEW intent.
            if (url.startsWith("http") || url.startsWith("file")) {
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                X5WebViewActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * 配置WebSettings设置
     */
    private void configureWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // A wide viewport plus overview mode fit the page width to the screen, while gesture zoom
        // stays on and the on-screen zoom buttons stay hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // Progress runs 0–100 and fills the bar that ProgressWebViewClient resets on each
                // page start.
                progressBar.setProgress(i);
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                // Blank titles are ignored, so the title from the Intent stays.
                if (!CommonUtil.isBlank(s)) {
                    UiUtils.setTextSafe(titleView, s);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> valueCallback,
                                             final FileChooserParams fileChooserParams) {

                // Stored before the permission request because the answer arrives later, from
                // onGranted's picker or onDenied.
                fileCallback = valueCallback;
                PermissionHelper.requestPermissions3(X5WebViewActivity.this, 1,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // Multiple mode uses the picker overload without the extra
                                // argument; null params or any other mode use the other overload.
                                // Both use request code 14, which onActivityResult matches.
                                if (fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                                    com.elviro.MatisseUtil.start(X5WebViewActivity.this, 14);
                                }
                                else {
                                    com.elviro.MatisseUtil.start(X5WebViewActivity.this, 1, 14);
                                }
                            }

                            @Override
                            public void onDenied() {
                                // The field is cleared only if it still holds this request's
                                // callback, so a newer chooser's callback is kept; the page still
                                // gets null so its input is released.
                                if (fileCallback == valueCallback) {
                                    fileCallback = null;
                                }
                                valueCallback.onReceiveValue(null);
                                PermissionHelper.showPermissionFailDialogWithMessage(X5WebViewActivity.this, CommonUtil.getStringRes(R.string.write_external_storage_fail_tip));
                            }
                        });
                // Returning true tells the web view that the app answers the callback itself.
                return true;
            }

        });

        // This client adds progress handling on top of the URL override rules of
        // UrlOverrideWebViewClient.
        webView.setWebViewClient(new ProgressWebViewClient(this));
        webView.setOnKeyListener(this::onWebViewKey);

        // Exposed to page scripts as jsExecNative; bridge calls arrive off the UI thread, so
        // finish is posted to it.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void startNativeFunction() {
                runOnUiThread(X5WebViewActivity.this::finish);
            }
        }, "jsExecNative");

        // A second bridge named exit with the same effect; finishActivity lacks the annotation, so
        // scripts can call only clickOnExit.
        webView.addJavascriptInterface(new Object() {
            private void finishActivity() {
                X5WebViewActivity.this.finish();
            }

            @JavascriptInterface
            public void clickOnExit() {
                X5WebViewActivity.this.runOnUiThread(this::finishActivity);
            }
        }, "exit");

    }

    /**
     * 返回按钮点击回调
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * 刷新按钮点击回调
     */
    private void onRefreshClicked(View view) {
        // Reloads the URL from the Intent rather than the current page, so after navigating the
        // user returns to the start page.
        webView.loadUrl(webUrl);
    }


    /**
     * WebView KeyEvent回调
     */
    private boolean onWebViewKey(View webView, int code, KeyEvent keyEvent) {
        // While there is history, both the down and up Back events are consumed, but only the down
        // steps back, so one press goes back one page.
        if ((code == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                this.webView.goBack();
            }
            return true;
        }
        // With no history the key is not consumed and falls through to onBackPressed.
        return false;
    }

    /**
     * 启动Activity
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("webUrl", url);
        // This launcher hides the title bar; startWithTitle shows it.
        intent.putExtra("activity_title", "");
        intent.putExtra("isShowTitle", false);
        context.startActivity(intent);
    }

    /**
     * 启动Activity
     */
    public static void startWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("webUrl", url);
        intent.putExtra("activity_title", title);
        intent.putExtra("isShowTitle", true);
        context.startActivity(intent);
    }

    /**
     * 启动Activity（带标题）
     */
    public static void startActivity(Context context, String url, String title) {
        startWithTitle(context, url, title);
    }

    @Override
    public void finish() {
        System.currentTimeMillis();
        // Release runs here and again in onDestroy; the second call returns early because the
        // field is already null.
        releaseWebView();
        super.finish();
    }

    public void releaseWebView() {
        if (webView == null) {
            return;
        }
        ((ViewGroup) webView.getParent()).removeAllViews();
        webView.clearHistory();
        webView.clearCache(true);
        // Loading a blank page stops the current page before the pause and destroy calls.
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.pauseTimers();
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with any other request code, or code 14 with no data such as a cancelled
        // picker, answers the pending callback with null and clears it.
        if (requestCode == 14 && data != null) {
            final List<Uri> uris = com.elviro.MatisseUtil.obtainResult(data);
            // If the picker returns no list, the callback is left pending.
            if (uris != null && fileCallback != null) {
                // For example, two picked images become a two-element Uri array passed to the
                // page.
                Uri[] u = new Uri[uris.size()];
                uris.toArray(u);
                fileCallback.onReceiveValue(u);
                fileCallback = null;
            }
        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first and leaves the activity only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        // The keyboard starts hidden, and the window resizes when it appears so focused inputs
        // stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web_view);

        // 读取Intent中的参数
        readIntentExtras();
        // 初始化视图
        initViews();
        // 配置WebSettings设置
        configureWebView();
        // 加载url
        webView.loadUrl(webUrl);
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the time after releaseWebView has run; timers are resumed in
        // onResume.
        if (webView != null)
            webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.resumeTimers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

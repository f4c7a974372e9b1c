/*
 * Shows one web page inside the app, with an optional title bar that has back and refresh buttons.
 * onCreate reads the URL, TITLE and showTitle extras and builds the bar and views in initTitleBar.
 * checkNetworkAndLoad then tests connectivity off the main thread and, if the network is
 * available, calls initWebView to load and configure the page. A failure, from no network or from
 * onReceivedError, sets loadFailed and swaps the WebView for a warning icon. The refresh button,
 * or a tap on the container while loadFailed is set, resets that state and runs the check again;
 * page scripts can close the activity through two JavaScript bridges.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.NetworkUtils2;
import com.elviro.hospital.szykyy.R;

/**
 * 打开WebView
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /** 页面加载失败 */
    private boolean loadFailed = false;

    /**
     * These three views are assigned in initTitleBar, so every method that touches them relies on
     * onCreate having run initTitleBar first.
     */
    private WebView webView;
    private ImageView warningIcon;
    private RelativeLayout webViewContainer;

    private String url = "";
    private String title = "";

    /** 是否显示标题栏 */
    private boolean showTitle = true;


    /**
     * Wires the header, its two buttons and the web views. headView, titleView, backButton and
     * refreshButton come from the base class, and onCreate calls initBaseLayout before this
     * method.
     */
    protected void initTitleBar() {
        headView = findViewById(R.id.web_head);
        headView.setBackgroundResource(R.color.common_base_head);

        if (CommonUtil.isBlank(title)) {
            headView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setTextColor(getResources().getColor(R.color.common_font_black));
        }

        // This line sets the final visibility and overrides the GONE set above. The header shows
        // only when showTitle is true and the title is not blank; for example, showTitle false
        // with title "X" hides it.
        headView.setVisibility(showTitle && !CommonUtil.isBlank(title) ? View.VISIBLE : View.GONE);

        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);

        refreshButton.setImageResource(R.drawable.annet_icon_refresh_grey);
        //去色刷新按钮
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(-10);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        // The matrix is applied as a colour filter on the refresh icon, so it is not drawn in its
        // own colours.
        refreshButton.setColorFilter(colorMatrixColorFilter);
        refreshButton.setOnClickListener(this);

        // web view
        webView = findViewById(R.id.web);
        warningIcon = findViewById(R.id.iv_annet_tool_warning);
        webViewContainer = findViewById(R.id.rl_webView);
        webViewContainer.setOnClickListener(this);
    }

    /**
     * The anonymous task holds the activity. onPreExecute shows the waiting dialog on the UI
     * thread, doInBackground runs the network test, and onPostExecute dismisses dialogs and either
     * loads the page or shows the warning icon. The "" argument passed to execute is not used.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkNetworkAndLoad() {
        new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... objects) {
                return NetworkUtils2.isNetworkAvailable(WebViewActivity.this);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                DialogUtil.dismissAll();
                if (result) {
                    initWebView();
                } else {
                    loadFailed = true;
                    webView.setVisibility(View.GONE);
                    warningIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPreExecute() {
                DialogUtil.showWaitingDialog(WebViewActivity.this);
            }
        }.execute("");
    }

    private void initWebView() {
        // loadUrl is called before the settings and clients below are set. Each reload through
        // reloadPage runs this method again, so settings, clients and both JavaScript bridges are
        // applied again every time.
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //是否允许执行js,默认为false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open，默认为false
        settings.setAllowFileAccess(true);  //设置可以访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局算法为窄列布局
        settings.setSupportZoom(true); //是否支持缩放
        settings.setBuiltInZoomControls(true); //是否使用内置的缩放机制
        settings.setUseWideViewPort(true);//使用宽视口
        settings.setDisplayZoomControls(false); //是否显示出缩放的控件
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片
        settings.setLoadWithOverviewMode(true); //缩放到屏幕的大小
        // Every page load goes to the network and skips the HTTP cache, while the app cache below
        // stays enabled.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true); //开启DOM存储
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);

        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        webView.setWebChromeClient(new WebChromeHandler());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Marks the failure and hides the page, so a later tap on the container retries
                // through reloadPage.
                loadFailed = true;
                webView.setVisibility(View.GONE);
                warningIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); //使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理
            }
        });
        // 监听返回
        webView.setOnKeyListener(this::onWebKey);
        // Exposes this activity to page scripts as jsExecNative; only methods annotated with
        // @JavascriptInterface, here startNativeFunction, can be called. The second bridge, exit,
        // offers clickOnExit, which calls finish.
        webView.addJavascriptInterface(this, "jsExecNative");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void clickOnExit() {
                finish();
            }
        }, "exit");
    }

    /**
     * Consumes only the back key's ACTION_DOWN while the WebView has history, and steps back one
     * page. Otherwise it returns false, so the activity handles back itself.
     */
    private boolean onWebKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Clears the failure state and shows the WebView again before rechecking the network. A
     * successful check then shows the reloaded page, and a failed one switches back to the icon.
     */
    private void reloadPage() {
        loadFailed = false;
        warningIcon.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        checkNetworkAndLoad();
    }

    @Override
    public void onClick(View v) {
        // iv_basehead_back and iv_basehead_right are the back and refresh buttons set up in
        // initTitleBar. A tap on the container retries only after a failure, so taps on a working
        // page do nothing.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_basehead_right:
                reloadPage();
                break;
            case R.id.rl_webView:
                if (loadFailed) {
                    reloadPage();
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_web_view);
        initBaseLayout();

        // URL and TITLE replace the empty-string defaults with whatever the launching intent
        // carries, including null when an extra is absent; showTitle defaults to true.
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE");
        showTitle = getIntent().getBooleanExtra("showTitle", true);
        LogUtils.logMessage("跳转WebView " + title);
        initTitleBar();
        checkNetworkAndLoad();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container and emptied before destroy, and all of this
        // happens before super.onDestroy.
        webViewContainer.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView together with the activity suspends its work while the activity is
        // hidden; onResume reverses this.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @JavascriptInterface
    public void startNativeFunction() {
        runOnUiThread(this::finish);
    }

    /**
     * Set as the chrome client in initWebView. Returning true after confirming tells the WebView
     * that the alert was handled, so alert() returns at once and no dialog appears.
     */
    final class WebChromeHandler extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();// 直接确认，不弹出对话框
            return true;
        }
    }
}

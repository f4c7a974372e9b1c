/*
 * Shows an imaging viewer web page for one study inside a WebView. The host calls setStudyId
 * before the view is created. onCreateView then inflates the layout once, finds the WebView and
 * calls loadImagingPage, which builds the page URL, configures the WebView and installs a back-key
 * handler; onCreateView then loads that URL. onDestroy calls releaseWebView, which tears the
 * WebView down and nulls the field, so any later call returns at once.
 */
package com.elviro.annetconsultation.activity.checkinterpretation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class MedicalImagingFragment extends Fragment {
    /**
     * Cached so a repeated onCreateView returns the same inflated tree and keeps the loaded page
     * instead of building a new WebView.
     */
    private View rootView;
    private WebView webView;
    private WebSettings webSettings;
    /**
     * Read only while the URL is built in loadImagingPage, so setStudyId has to run before
     * onCreateView for the value to reach the page.
     */
    private String studyId;
    private String url;


    /**
     * Consumes BACK only while the WebView has history to go back to; returning false otherwise
     * lets the key propagate so the host handles it. Checking for ACTION_DOWN makes one press step
     * back once instead of twice (down and up).
     */
    private boolean handleBackKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return false;
    }


    private void findWebView(View rootView) {
        webView = rootView.findViewById(R.id.webView);
    }


    /**
     * The query parameter is a JSON map of studyId, the session hospital's CDS address as wsUrl,
     * and an empty title. It is Base64-encoded as UTF-8 and appended to the viewer URL. HashMap
     * gives no fixed key order in the JSON.
     */
    private void loadImagingPage() {
        Map<String, String> params = new HashMap<>();
        params.put("studyId", studyId);
        params.put("wsUrl", UserSession.getInstance().getHospital().getCdsAddress());
        params.put("title", "");
        GsonBuilder builder = new GsonBuilder();
        // The Expose-only rule filters fields of reflected objects, so the map's string entries
        // are still written.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gsonBuilder = builder.create();
        url = "https://app.example/commonImage/imageControl/index.html?params=" + CommonUtil.base64EncodeUtf8(gsonBuilder.toJson(params));
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 设置启用JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置允许JavaScript弹出窗口
        webSettings.setAllowFileAccess(true);  // 设置启用文件访问
        webSettings.setSupportZoom(true);                                           // 支持变焦
        webSettings.setBuiltInZoomControls(true);                                   // 显示内置缩放控件
        webSettings.setUseWideViewPort(true);                                       // 设置自适应屏幕，两者合用
        webSettings.setDisplayZoomControls(false);                                  // 不显示缩放工具
        webSettings.setLoadsImagesAutomatically(true);                                //加载图片
        webSettings.setLoadWithOverviewMode(true);
        // No caching, so each load of the viewer fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true); // 启用DOM storage
        webSettings.setSupportMultipleWindows(true);                        // 支持多窗口
        webSettings.setAppCacheEnabled(false); // 关闭H5应用缓存
        webSettings.setGeolocationEnabled(true);                                   // 打开地理位置定位
        webSettings.setAppCacheMaxSize(Long.MIN_VALUE);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                CommonUtil.isBlank(title);
            }
        });

        // Routes key events to handleBackKey so BACK walks the page history first.
        webView.setOnKeyListener(this::handleBackKey);
        // Starts from an empty HTML document; the viewer URL stored in url is loaded by
        // onCreateView right after this method returns.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }


    public void setStudyId(String id) {
        this.studyId = id;
    }

    public void releaseWebView() {
        if (webView == null) {
            return;
        }
        ((ViewGroup) webView.getParent()).removeAllViews();
        webView.clearHistory();
        webView.clearCache(true);
        //让WebView先加载null内容，在销毁WebView
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        // Timers are shared by every WebView in the process, so they stay running; onPause above
        // already pauses this one.
        webView.destroy();
        // Nulling the field makes the guard at the top return on any later call.
        webView = null;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, setup and page load happen only on the first call; the order matters because
        // loadImagingPage sets url before loadUrl reads it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_medical_imaging, container, false);
            findWebView(rootView);
            loadImagingPage();
            webView.loadUrl(this.url);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released in onDestroy rather than onDestroyView, so the WebView and its page live on
        // while only the fragment's view is torn down.
        releaseWebView();
    }
}

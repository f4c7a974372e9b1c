/*
 * Web view client set just before confirmID.html loads. When that page finishes, it decides from
 * the OCR setting and the current count whether the user must confirm. It then calls the page's
 * captureIdCardCallBack script with the stored name, id number and period as JSON, plus that flag.
 * Other URLs are ignored.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.intent.SessionStore;
import app.pin.ui.JsonUtil;
import app.card.data.IdCardInfo;

class ConfirmIdWebClient extends WebViewClient {
    private ResultHandler resultHandler;
    private int ocrConfig;
    private int currentTime;

    ConfirmIdWebClient(ResultHandler hanlder, int ocr, int time) {
        resultHandler = hanlder;
        ocrConfig = ocr;
        currentTime = time;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (url.equalsIgnoreCase("file:///android_asset/CossPages/confirmID.html")) {
            // Clears the web view cache before the data is handed to the page.
            resultHandler.activity.webView.clearCache(true);
            //根据OCR配置与当前次数判断是否需要确认
            boolean isNeedConfirm = false;
            // Traced cases: setting -1 gives false. With setting 3, count 2 gives false, count 3
            // gives true and count 4 gives false. Setting 0 gives true for any count of zero or
            // more.
            if (ocrConfig == -1) {
            } else if (currentTime < ocrConfig) {
            } else if (ocrConfig == 0 || currentTime == ocrConfig) {
                isNeedConfirm = true;
            }
            IdCardInfo idCardInfo = new IdCardInfo();
            idCardInfo.setName(SessionStore.userInfo.get("USER_NAME"));
            idCardInfo.setIdCardNumber(SessionStore.userInfo.get("USER_ID_CARD_NUMBER"));
            idCardInfo.setIdCardPeriod(SessionStore.userInfo.get("USER_ID_CARD_PERIOD"));
            resultHandler.activity.webView.loadUrl("javascript:captureIdCardCallBack('" + JsonUtil.toJson(idCardInfo) + "','" + isNeedConfirm + "')");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

    }
}

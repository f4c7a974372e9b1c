package app.pin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.card.bridge.WebBridge;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * How the SDK's tasks and popups talk to SignetCossApiActivity: messages to its handler (codes
 * 2020-2028, 2110-2119), errors written to the session (ERR_CODE, ERR_MSG) and then reported as
 * a failed request (2111), and the set-up of its WebView and of the page's calls into WebBridge.
 */
public final class AuthResults {

    private AuthResults() {
    }

    /** Sends message what (with obj) to the handler. */
    public static void send(int what, Object obj, Handler handler) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    /** The tasks' other names for send. */
    public static void sendMessage(int what, Object obj, Handler handler) {
        send(what, obj, handler);
    }

    public static void sendResult(int what, Object obj, Handler handler) {
        send(what, obj, handler);
    }

    public static void postResult(int what, Object obj, Handler handler) {
        send(what, obj, handler);
    }

    /** Writes the error as the request's result (ERR_CODE, ERR_MSG). */
    public static void report(SignetException e) {
        SessionStore.sessionData.put("ERR_CODE", e.getCode());
        SessionStore.sessionData.put("ERR_MSG", e.getMessage());
    }

    /** Writes the error as the request's result and ends the request (2111). */
    public static void report(SignetException e, Handler handler) {
        report(e);
        send(2111, null, handler);
    }

    /** The tasks' other names for report(e, handler). */
    public static void sendError(SignetException e, Handler handler) {
        report(e, handler);
    }

    public static void postError(SignetException e, Handler handler) {
        report(e, handler);
    }

    public static void handleException(SignetException e, Handler handler) {
        report(e, handler);
    }

    /** Makes the activity's WebView show the SDK's pages: JavaScript on, SSL errors refused. */
    @SuppressLint("SetJavaScriptEnabled")
    public static void attach(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new SslWebViewClient(activity));
    }

    /**
     * A page's call coss.cossrequest(code, data, action): runs the WebBridge action of that name
     * (with the data when it takes one) on the UI thread.
     */
    public static void dispatch(final WebBridge bridge, final String data, final String action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bridge == null || action == null) {
                    return;
                }
                try {
                    for (Method method : WebBridge.class.getMethods()) {
                        if (!method.getName().equals(action) || method.getDeclaringClass() == Object.class) {
                            continue;
                        }
                        if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == String.class) {
                            method.invoke(bridge, data);
                            return;
                        }
                        if (method.getParameterTypes().length == 0) {
                            method.invoke(bridge);
                            return;
                        }
                    }
                    Log.e("CertSdk", "no page action " + action);
                } catch (Exception e) {
                    Log.e("CertSdk", "page action " + action + " failed", e);
                }
            }
        });
    }

    /** A certificate error on a page: the page is not loaded. */
    public static void handleSslError(Context context, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /** The device as the server's device-bound calls take it. */
    public static HashMap<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> info = new HashMap<>();
        info.put("deviceKey", DeviceInfo.getDeviceKey(context));
        info.put("model", DeviceInfo.getModel());
        info.put("osVersion", DeviceInfo.getOsVersion());
        return info;
    }

    /** A wait in seconds as the user reads it, e.g. "5分30秒". */
    public static String formatWaitTime(long seconds) {
        long minutes = seconds / 60;
        return minutes > 0 ? minutes + "分" + (seconds % 60) + "秒" : seconds + "秒";
    }
}

package com.elviro.annetconsultation.network;

import android.app.Application;

import com.android.volley.toolbox.l;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.NetworkUtils2;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import f.c.a.j_2;
import f.c.a.m;
import f.c.a.n;
import f.c.a.o;
import f.c.a.t;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Volley 请求
 */
public class VolleyRequestManager {
    private static final VolleyRequestManager INSTANCE = new VolleyRequestManager();
    private static n requestQueue;

    int timeoutMs = 5000;
    int maxRetries = 2;

    public static VolleyRequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * requestQueue is static but assigned only here, once, through the singleton instance.
     */
    private VolleyRequestManager() {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null managers select the platform default key and trust handling.
            sslcontext.init(null, null, new SecureRandom());
            com.android.volley.toolbox.g_2 sslStack = new com.android.volley.toolbox.g_2(null, sslcontext.getSocketFactory());
            requestQueue = l.d(CCPApplication.getInstance(), sslStack, false, -1);
            requestQueue.d();

        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
    }

    /**
     * Returns true when the caller must stop. When offline, errorListener receives an error
     * carrying the toast text. When a proxy is set, dialogs are dismissed and a toast shown, but
     * errorListener is not called.
     */
    private boolean checkNetworkError(o.a errorListener) {
        Application application = CCPApplication.getInstance();
        if (!NetworkUtils2.isNetworkAvailable(application)) {
            String msg = application.getString(R.string.notify_no_network);
            ToastUtils.showToast(msg);

            errorListener.a(new t(msg));
            return true;
        } else {

            if (NetworkUtils2.isProxySet()) {
                DialogUtil.dismissAll();
                ToastUtils.showToast(application.getString(R.string.wifi_proxy));
                return true;

            }
        }

        return false;
    }

    /**
     * Only a 401 or 403 on a URL under ServerUrls.getAppUrl() triggers one token refresh and a
     * resend. Every other error goes straight to errorListener. A null errorListener drops the
     * error.
     */
    private void retryWithTokenRefresh(final o.a errorListener, final String url, final boolean isGet, final String requestBody, final o.b<JSONObject> responseListener, final boolean shouldCache, final t error) {
        if (errorListener != null) {
            j_2 networkResponse = error.a;
            if (networkResponse != null) {

                int statusCode = networkResponse.a;
                if ((statusCode == 403 || statusCode == 401)
                        && url.startsWith(ServerUrls.getAppUrl())) {
                    TokenRefresher.refreshToken(new ValueCallBack<String>() {
                        @Override
                        public void onSuccess(String masterAuthorization) {

                            // The resend uses the plain errorListener instead of the wrapper, so a
                            // second 401 or 403 is not refreshed again. This gives at most one
                            // refresh per call.
                            m<JSONObject> request = new com.android.volley.toolbox.i_2(isGet ? 0 : 1, url, requestBody, responseListener, errorListener, shouldCache);
                            request.I(new f.c.a.e_2(timeoutMs, maxRetries, 1.0f));

                            requestQueue.a(request);

                        }

                        @Override
                        public void onError(int code, String message) {
                            // A failed refresh reports the original HTTP error, not the refresh
                            // message.
                            errorListener.a(error);
                        }
                    });
                } else {
                    errorListener.a(error);
                }
            } else {
                errorListener.a(error);
            }
        }

    }

    private void sendRequest(final boolean isGet, String url, String requestBody, o.b<JSONObject> responseListener, o.a errorListener, final boolean shouldCache) {
        if (checkNetworkError(errorListener))
            return;

        o.a json_errorListener = errorListener;

        // Only this prefix gets the refresh wrapper. retryWithTokenRefresh also checks
        // ServerUrls.getAppUrl(), so a URL must match both to be retried.
        if (url.startsWith("https://app.consult.example/")) {
            json_errorListener = (final t error) -> retryWithTokenRefresh(errorListener, url, isGet, requestBody, responseListener, shouldCache, error);
        }

        // isGet true gives method code 0; otherwise 1.
        m<JSONObject> request = new com.android.volley.toolbox.i_2(isGet ? 0 : 1, url, requestBody, responseListener, json_errorListener, shouldCache);

        request.I(new f.c.a.e_2(timeoutMs, maxRetries, 1.0f));

        requestQueue.a(request);
    }

    public void getJsonWithHeaders(String url, final o.b<Map<String, String>> onRespondHeaders, o.b<JSONObject> responseListener, o.a errorListener, final boolean shouldCache) {
        if (checkNetworkError(errorListener))
            return;

        m<JSONObject> request = new com.android.volley.toolbox.i_2(
                0,
                url,
                null,
                responseListener,
                errorListener,
                shouldCache) {
            @Override
            protected o<JSONObject> F(j_2 response) {
                // The result of super.F is discarded; the body is parsed again below.
                super.F(response);
                Map<String, String> headerMap = response.c;

                if (onRespondHeaders != null) {
                    // Headers are handed over before the body is parsed, so this callback fires
                    // even when the body is not valid JSON.
                    onRespondHeaders.a(headerMap);
                }

                try {
                    String dataString = new String(response.b, com.android.volley.toolbox.e_2.b(headerMap, "utf-8"));
                    return o.c(new JSONObject(dataString), com.android.volley.toolbox.e_2.a(response));
                } catch (Exception ex) {
                    return o.a(new f.c.a.l(ex));
                }
            }
        };

        request.I(new f.c.a.e_2(timeoutMs, maxRetries, 1.0f));

        requestQueue.a(request);
    }

    public void postJson(String url, o.b<JSONObject> responseListener, o.a errorListener) {
        // Passes isGet true, so despite the name this goes out with method code 0.
        sendRequest(true, url, null, responseListener, errorListener, true);
    }

    public void getJson(String url, o.b<JSONObject> responseListener, o.a errorListener) {
        // Goes through requestJson, which passes isGet false, so this goes out with method code 1.
        requestJson(url, responseListener, errorListener, null, true);
    }

    public void postJsonWithBody(String url, o.b<JSONObject> responseListener, o.a errorListener, Object requestBody) {
        requestJson(url, responseListener, errorListener, requestBody, true);
    }

    public void requestJson(String url, o.b<JSONObject> responseListener, o.a errorListener, Object requestBody, boolean shouldCache) {
        if (checkNetworkError(errorListener))
            return;

        String body = null;
        if (requestBody != null) {
            // Only @Expose fields are serialized, and HTML escaping is off so characters such as <
            // and = stay literal in the body.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
            body = gson.toJson(requestBody);
        }

        sendRequest(false, url, body, responseListener, errorListener, shouldCache);
    }

    public void postJsonWithFormBody(String url, o.b<JSONObject> responseListener, o.a errorListener, String requestBody) {
        // The body string is sent as given, with no Gson conversion.
        sendRequest(false, url, requestBody, responseListener, errorListener, true);
    }

    /**
     * Skips checkNetworkError, the token refresh wrapper and the timeoutMs/maxRetries settings
     * applied elsewhere.
     */
    public void postString(String url, o.b<String> responseListener, o.a errorListener, String requestBody) {
        requestQueue.a(
                new com.android.volley.toolbox.m<String>(1,
                        url, requestBody,
                        responseListener, errorListener) {
                    @Override
                    protected o<String> F(j_2 response) {
                        String string = "";
                        try {

                            string = new String(response.b, com.android.volley.toolbox.e_2.b(response.c, "utf-8"));
                            return o.c(string, com.android.volley.toolbox.e_2.a(response));
                        } catch (UnsupportedEncodingException e) {
                            return o.a(new f.c.a.l(e));
                        }
                    }
                });
    }

    /**
     * No refresh wrapper and caching is off. TokenRefresher posts through here, so a failing
     * refresh never triggers another refresh.
     */
    public void postJsonWithHeaders(String url, final o.b<Map<String, String>> headersResponse, o.b<JSONObject> responseListener, o.a errorListener, Object requestBody) {

        if (checkNetworkError(errorListener))
            return;

        String body = null;
        if (requestBody != null) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
            body = gson.toJson(requestBody);
        }
        m<JSONObject> request = new com.android.volley.toolbox.i_2(
                1,
                url,
                body,
                responseListener,
                errorListener,
                false) {
            @Override
            protected o<JSONObject> F(j_2 response) {
                Map<String, String> headerMap = response.c;

                if (headersResponse != null) {
                    headersResponse.a(headerMap);
                }

                try {
                    String dataString = new String(response.b, com.android.volley.toolbox.e_2.b(headerMap, "utf-8"));
                    return o.c(new JSONObject(dataString), com.android.volley.toolbox.e_2.a(response));
                } catch (Exception ex) {
                    return o.a(new f.c.a.l(ex));
                }
            }
        };
        request.I(new f.c.a.e_2(timeoutMs, maxRetries, 1.0f));

        requestQueue.a(request);
    }
}

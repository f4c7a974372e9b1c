/*
 * Wraps one shared Volley RequestQueue and offers GET and POST helpers that send JSON, form or raw
 * string bodies. The private constructor builds the queue over a HurlStack that uses a
 * ServerRedirect as its URL rewriter and a default TLS socket factory. Every helper except
 * postString first calls checkNetworkError, which stops the request when there is no network or a
 * proxy is set. Requests that go through sendRequest to URLs under ServerUrls.getAppUrl() get an
 * error listener that, on a 401 or 403, calls TokenRefresher and resends the request once. Every
 * request except postString uses the retry settings below.
 */
package com.elviro.annetconsultation.network;

import android.app.Application;

import com.android.volley.toolbox.Volley;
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

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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
    /**
     * Static, but assigned in the constructor when INSTANCE is created at class load. If the TLS
     * or queue setup throws, it stays null.
     */
    private static RequestQueue requestQueue;

    /**
     * With DefaultRetryPolicy, each retry adds timeout × multiplier to the timeout. So 5000 ms, 2
     * retries and multiplier 1.0 give up to three attempts, with timeouts of 5000, 10000 and 20000
     * ms.
     */
    int timeoutMs = 5000;
    int maxRetries = 2;

    public static VolleyRequestManager getInstance() {
        return INSTANCE;
    }

    public static VolleyRequestManager instance() {
        return INSTANCE;
    }

    private VolleyRequestManager() {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, new SecureRandom());
            com.android.volley.toolbox.HurlStack sslStack = new com.android.volley.toolbox.HurlStack(new ServerRedirect(), sslcontext.getSocketFactory());
            requestQueue = Volley.newRequestQueue(CCPApplication.getInstance(), sslStack, false, -1);
            requestQueue.start();

        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
    }

    /**
     * Returns true when the caller must stop. With no network, it shows a toast and passes a
     * VolleyError with the same text to errorListener, so that listener must not be null. With a
     * proxy set, it dismisses all dialogs and shows a toast, but errorListener is not called.
     */
    private boolean checkNetworkError(Response.ErrorListener errorListener) {
        Application application = CCPApplication.getInstance();
        if (!NetworkUtils2.isNetworkAvailable(application)) {
            String msg = application.getString(R.string.notify_no_network);
            ToastUtils.showToast(msg);

            errorListener.onErrorResponse(new VolleyError(msg));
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
    private void retryWithTokenRefresh(final Response.ErrorListener errorListener, final String url, final boolean isGet, final String requestBody, final Response.Listener<JSONObject> responseListener, final boolean shouldCache, final VolleyError error, final boolean isForm) {
        if (errorListener != null) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {

                int statusCode = networkResponse.statusCode;
                if ((statusCode == 403 || statusCode == 401)
                        && url.startsWith(ServerUrls.getAppUrl())) {
                    // If no master token is stored, refreshToken sends nothing and calls neither
                    // method below. A Volley error during the refresh also skips both. In either
                    // case this error never reaches errorListener.
                    TokenRefresher.refreshToken(new ValueCallBack<String>() {
                        @Override
                        public void onSuccess(String masterAuthorization) {

                            // The resend uses the caller's plain errorListener, not the retrying
                            // wrapper, so a second 401 or 403 goes straight to the caller and the
                            // refresh cannot loop.
                            Request<JSONObject> request = newRequest(isGet, url, requestBody, responseListener, errorListener, shouldCache, isForm);
                            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeoutMs, maxRetries, 1.0f));

                            // Added straight to the queue, without running checkNetworkError
                            // again.
                            requestQueue.add(request);

                        }

                        @Override
                        public void onError(int code, String message) {
                            errorListener.onErrorResponse(error);
                        }
                    });
                } else {
                    errorListener.onErrorResponse(error);
                }
            } else {
                errorListener.onErrorResponse(error);
            }
        }

    }

    private void sendRequest(final boolean isGet, String url, String requestBody, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, final boolean shouldCache) {
        // isForm defaults to false here, so the body is labelled with the parent request's JSON
        // content type.
        sendRequest(isGet, url, requestBody, responseListener, errorListener, shouldCache, false);
    }

    private Request<JSONObject> newRequest(boolean isGet, String url, String requestBody, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, boolean shouldCache, final boolean isForm) {
        // In Volley's Request.Method constants, 0 is GET and 1 is POST.
        return new com.android.volley.toolbox.JsonObjectRequest(isGet ? 0 : 1, url, requestBody, responseListener, errorListener, shouldCache) {
            @Override
            public String getBodyContentType() {
                // Only the Content-Type header changes for forms. The body string is sent as
                // given, so it must already be URL-encoded, as postParams does.
                return isForm ? "application/x-www-form-urlencoded; charset=UTF-8" : super.getBodyContentType();
            }
        };
    }

    private void sendRequest(final boolean isGet, String url, String requestBody, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, final boolean shouldCache, final boolean isForm) {
        if (checkNetworkError(errorListener))
            return;

        Response.ErrorListener json_errorListener = errorListener;

        // Only URLs under the app base URL get the token-refresh wrapper. For example, a 401 from
        // any other host reaches errorListener unchanged.
        if (url.startsWith(ServerUrls.getAppUrl())) {
            json_errorListener = (final VolleyError error) -> retryWithTokenRefresh(errorListener, url, isGet, requestBody, responseListener, shouldCache, error, isForm);
        }

        Request<JSONObject> request = newRequest(isGet, url, requestBody, responseListener, json_errorListener, shouldCache, isForm);

        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeoutMs, maxRetries, 1.0f));

        requestQueue.add(request);
    }

    public void getJsonWithHeaders(String url, final Response.Listener<Map<String, String>> onRespondHeaders, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, final boolean shouldCache) {
        if (checkNetworkError(errorListener))
            return;

        Request<JSONObject> request = new com.android.volley.toolbox.JsonObjectRequest(
                0,
                url,
                null,
                responseListener,
                errorListener,
                shouldCache) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // The result of the parent parse is discarded, and the body is decoded again
                // below.
                super.parseNetworkResponse(response);
                Map<String, String> headerMap = response.headers;

                if (onRespondHeaders != null) {
                    // Runs on Volley's parsing thread, before responseListener is called, even
                    // when the body then fails to parse.
                    onRespondHeaders.onResponse(headerMap);
                }

                try {
                    // The charset comes from Content-Type and falls back to UTF-8. A body that is
                    // not a JSON object becomes a ParseError, which is delivered to errorListener.
                    String dataString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(headerMap, "utf-8"));
                    return Response.success(new JSONObject(dataString), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return Response.error(new com.android.volley.ParseError(ex));
                }
            }
        };

        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeoutMs, maxRetries, 1.0f));

        requestQueue.add(request);
    }

    public void postJson(String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        sendRequest(false, url, null, responseListener, errorListener, true);
    }

    public void getJson(String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        sendRequest(true, url, null, responseListener, errorListener, true);
    }

    public void postJsonWithBody(String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, Object requestBody) {
        // requestJson checks the network and sendRequest checks again, so with a network present
        // the check runs twice.
        requestJson(url, responseListener, errorListener, requestBody, true);
    }

    public void requestJson(String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, Object requestBody, boolean shouldCache) {
        if (checkNetworkError(errorListener))
            return;

        String body = null;
        if (requestBody != null) {
            // Only fields marked @Expose are serialized, and characters such as < stay literal. A
            // null requestBody sends no body.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
            body = gson.toJson(requestBody);
        }

        sendRequest(false, url, body, responseListener, errorListener, shouldCache);
    }

    public void postJsonWithFormBody(String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, String requestBody) {
        sendRequest(false, url, requestBody, responseListener, errorListener, true);
    }

    /**
     * POSTs the parameters as a form body (a=1&b=2, UTF-8 URL-encoded).
     */
    public void postParams(String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        sendRequest(false, url, body.toString(), responseListener, errorListener, true, true);
    }

    public void postString(String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener, String requestBody) {
        // It skips checkNetworkError, the token-refresh wrapper and the custom retry policy, so
        // Volley's default retry policy applies and the body comes back as text.
        requestQueue.add(
                new com.android.volley.toolbox.JsonRequest<String>(1,
                        url, requestBody,
                        responseListener, errorListener) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String string = "";
                        try {

                            // Decodes with the Content-Type charset, or UTF-8 when none is given.
                            // An unsupported charset name becomes a ParseError.
                            string = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            return Response.success(string, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            return Response.error(new com.android.volley.ParseError(e));
                        }
                    }
                });
    }

    /**
     * It has no token-refresh wrapper, so errors of every status go straight to errorListener;
     * TokenRefresher relies on this to avoid recursion.
     */
    public void postJsonWithHeaders(String url, final Response.Listener<Map<String, String>> headersResponse, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, Object requestBody) {

        if (checkNetworkError(errorListener))
            return;

        String body = null;
        if (requestBody != null) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
            body = gson.toJson(requestBody);
        }
        Request<JSONObject> request = new com.android.volley.toolbox.JsonObjectRequest(
                1,
                url,
                body,
                responseListener,
                errorListener,
                false) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Unlike getJsonWithHeaders, it does not call the parent parser. The header
                // listener runs before the body is decoded and before responseListener.
                Map<String, String> headerMap = response.headers;

                if (headersResponse != null) {
                    headersResponse.onResponse(headerMap);
                }

                try {
                    String dataString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(headerMap, "utf-8"));
                    return Response.success(new JSONObject(dataString), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return Response.error(new com.android.volley.ParseError(ex));
                }
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeoutMs, maxRetries, 1.0f));

        requestQueue.add(request);
    }
}

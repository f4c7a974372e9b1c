/*
 * Sends JSON, form and string HTTP requests through one static Volley queue owned by an eagerly
 * created singleton. The constructor builds a TLS context whose trust manager delegates to the
 * platform default. It wires that context, with ServerRedirect as URL rewriter, into a HurlStack
 * and then creates and starts the queue. Most request methods first ask dealNetError whether to
 * stop, because there is no connectivity or a proxy is set. They then build a JsonObjectRequest
 * with the shared retry policy and queue it; results arrive through the supplied Volley listeners.
 */
package com.elviro.annetconsultation.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.XmlRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.util2.NetworkUtils2;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：获取帮助类
 */

public class VolleyHelper {
    /**
     * Created during class initialization, so the queue is set up before the first getInstance
     * call returns. The constructor needs CCPApplication.getInstance() to be usable at that
     * moment.
     */
    private final static VolleyHelper instance = new VolleyHelper();
    /**
     * Assigned only by the constructor. If setup throws, the exception is just logged and this
     * stays null, so later calls that add requests would hit a NullPointerException.
     */
    private static RequestQueue mQueue;
    /**
     * Every JsonObjectRequest here combines this with DEFAULT_MAX_RETRIES and a backoff multiplier
     * of 1.0. DefaultRetryPolicy adds timeout times multiplier on each retry, so attempts wait
     * 20000, 40000 and 80000 ms, three attempts in all.
     */
    int DEFAULT_TIMEOUT_MS = 20000;
    int DEFAULT_MAX_RETRIES = 2;

    private VolleyHelper() {
        try {
            // 创建TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            X509TrustManager vtm = new VolleyTrustManager();
            context.init(null, new TrustManager[]{vtm}, new SecureRandom());
            // HurlStack takes ServerRedirect as its URL rewriter, so every URL queued here passes
            // through it before a connection opens. HTTPS connections use this context's socket
            // factory.
            HttpStack httpsStack = new HurlStack(new ServerRedirect(), context.getSocketFactory());
            // 创建请求队列，使用自定义的SSLFactory
            mQueue = Volley.newRequestQueue(CCPApplication.getInstance(), httpsStack, false, -1);
            mQueue.start();
        } catch (Exception ex) {
            LogUtil.info(ex);
        }
    }

    public static VolleyHelper getInstance() {
        return instance;
    }

    /**
     * get请求
     */
    public void getRequestByGET(String url,
                                Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener
    ) {
        // When dealNetError returns true the request is dropped. The caller's errorListener is
        // notified only in the no-network case.
        if (dealNetError(errorListener)) {
            return;
        }

        initSSLSocketFactory();
        JSONObject response = null;
        // The body is null and the final flag is true, the same value the map overload exposes as
        // tokenVerify.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url,
                response, listener, errorListener, true);
        //设置超时时间和重试次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Sends a POST with no body and the final flag true, under the same retry policy as the other
     * JSON requests.
     */
    public void getRequestByPOST(String url,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener
    ) {
        if (dealNetError(errorListener)) {
            return;
        }
        JSONObject response = null;
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, response, listener, errorListener, true);
        //设置超时时间和重试次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * post请求
     */
    public void getRequestByPOST(String url,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener,
                                 Map<String, Object> map,
                                 boolean tokenVerify) {
        if (dealNetError(errorListener)) {
            return;
        }

        JSONObject response = null;
        JsonObjectRequest stringRequest = null;
        if (map != null) {

            // The map is serialized with Gson and re-parsed into a JSONObject. The @Expose filter
            // applies to fields of objects stored as map values, not to the map's own keys. If
            // re-parsing throws JSONException, the error is only printed and the request goes out
            // with a null body.
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            String json = gson.toJson(map);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            stringRequest = new JsonObjectRequest(Request.Method.POST, url,
                    jsonObject, listener, errorListener, tokenVerify);
        } else {
            stringRequest = new JsonObjectRequest(Request.Method.POST, url,
                    response, listener, errorListener, tokenVerify);
        }

        //设置超时时间和重试次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1.0f));
        mQueue.add(stringRequest);
    }

    public void getRequestByPOST(String url,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener,
                                 Map<String, Object> map) {
        getRequestByPOST(url, listener, errorListener, map, true);
    }

    /**
     * post请求--提交Json字符串
     */
    public void getRequestByPOST(String url,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener,
                                 String jsonStr) {
        if (dealNetError(errorListener)) {
            return;
        }

        JsonObjectRequest stringRequest = null;
        // The string is handed to JsonObjectRequest without being parsed here, and a null jsonStr
        // is passed along the same way.
        if (jsonStr != null) {
            stringRequest = new JsonObjectRequest(Request.Method.POST, url,
                    jsonStr, listener, errorListener, true);
        } else {
            stringRequest = new JsonObjectRequest(Request.Method.POST, url,
                    jsonStr, listener, errorListener, true);
        }

        //设置超时时间和重试次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * @param url           接口地址
     * @param errorListener 异常处理类
     * @param object        传入的参数类
     */
    public void getRequestByPOST(String url,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener,
                                 Object object) {
        if (dealNetError(errorListener)) {
            return;
        }


        JsonObjectRequest stringRequest = null;
        JSONObject response = null;
        // Which POST overload runs depends on the argument's static type: String and Map arguments
        // bind to their own overloads, so this one receives other beans. Gson keeps only @Expose
        // fields. For example, a bean with exposed field a="x" and unexposed b yields {"a":"x"}.
        if (object != null) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            String json = gson.toJson(object);

            stringRequest = new JsonObjectRequest(Request.Method.POST, url,
                    json, listener, errorListener, true);
        } else {

            stringRequest = new JsonObjectRequest(Request.Method.POST, url,
                    response, listener, errorListener, true);
        }

        //设置超时时间和重试次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1.0f));
        mQueue.add(stringRequest);
    }

    public void getDataByHttp(String url,
                              Response.Listener<String> listener,
                              Response.ErrorListener errorListener,
                              final Map<String, String> map) {
        // A null map means GET; otherwise POST, with the map sent as form parameters. Unlike the
        // JSON methods, this skips dealNetError and keeps Volley's default retry policy.
        final int paramsType;
        if (map == null) {
            paramsType = Request.Method.GET;
        } else {
            paramsType = Request.Method.POST;
        }

        // The anonymous subclass captures paramsType and map, so a POST with an empty map sends an
        // empty parameter set rather than switching to GET.
        StringRequest stringRequest = new StringRequest(paramsType, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (paramsType == Request.Method.POST) {
                    return map;
                } else {
                    return super.getParams();
                }
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * 通过post请求获取String类型数据
     */
    public void getRequestByStringPOST(String url,
                                       Response.Listener<String> listener,
                                       Response.ErrorListener errorListener,
                                       String body) {
        // Posts the raw body string, again without dealNetError or the custom retry policy. The
        // override decodes response bytes with the Content-Type charset, falling back to utf-8,
        // and keeps cache metadata from the response headers.
        mQueue.add(new XmlRequest<String>(Request.Method.POST, url, body, listener, errorListener) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // A charset name the platform does not support raises
                    // UnsupportedEncodingException, which reaches errorListener as a ParseError.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        });
    }

    /**
     * Builds a socket factory that trusts only the certificate parsed from the inline string. That
     * certificate is stored in a new keystore under alias "ca", which seeds a default-algorithm
     * TrustManagerFactory and a TLS context. Any exception is logged and null is returned.
     */
    private SSLSocketFactory initSSLSocketFactory() {

        SSLSocketFactory ssfFactory = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String d = "";
            InputStream caInput = new ByteArrayInputStream(d.getBytes());
            Certificate ca;
            ca = cf.generateCertificate(caInput);
            caInput.close();

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initializes an empty keystore, which is required before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            ssfFactory = context.getSocketFactory();
        } catch (Exception ex) {
            LogUtil.info(ex);
        }

        return ssfFactory;
    }

    /**
     * 描述：证书管理器，委托给系统默认的证书校验
     */
    private class VolleyTrustManager implements X509TrustManager {
        private final X509TrustManager defaultTrustManager;

        /**
         * Takes the first X509TrustManager from a factory initialized with a null KeyStore, which
         * means the platform's default trust anchors. If none is found it throws, the VolleyHelper
         * constructor logs it, and the queue stays unset.
         */
        VolleyTrustManager() throws Exception {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No default X509TrustManager");
            }
            defaultTrustManager = found;
        }

        /**
         * All three checks delegate unchanged, so accepted chains and issuers are exactly the
         * platform default's.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * 描述：主机名验证器
     */
    private class VolleyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * 描述：处理网络错误
     *
     * @return true :网络错误，false ：网络正常
     */
    private boolean dealNetError(Response.ErrorListener errorListener) {
        // Connectivity is checked before the proxy setting, so with no network the proxy branch is
        // never reached. With no network, a toast is shown and a VolleyError with the same message
        // goes to errorListener, which must therefore be non-null. With a proxy set, the progress
        // dialog is closed and a toast shown, but errorListener is not called.
        CCPApplication context = CCPApplication.getInstance();
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            String errorMsg = context.getString(R.string.notify_no_network);
            ToastUtil.showMessage(errorMsg);
            VolleyError volleyError = new VolleyError(errorMsg);
            errorListener.onErrorResponse(volleyError);
            return true;
        }

        if (NetworkUtils2.isProxySet()) {
            CommandTools.closeProgressDialog();
            ToastUtil.showMessage(context.getString(R.string.wifi_proxy));
            return true;
        }

        return false;
    }
}

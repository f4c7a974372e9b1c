// The app's own additions to Volley (see Volley.java in this folder): this class takes the place of the
// served toolbox.JsonObjectRequest. It holds the signed-in tokens (the hospital token and the app server's
// master authorization) and sends them with every request, with a timestamp and the sign made from both:
// headers "token", "timestamp", "sign" and, once set, "masterAuthorization".
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class JsonObjectRequest extends JsonRequest<JSONObject> {
    /** The hospital token of the signed-in doctor. */
    public static String token;
    private static String masterAuthorization;

    /** body: the request's JSON, as a JSONObject or as its text (the app passes both); null for none. */
    public JsonObjectRequest(int method, String url, Object body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, boolean shouldCache) {
        super(method, url, body == null ? null : body.toString(), listener, errorListener);
        setShouldCache(shouldCache);
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String hospitalToken) {
        token = hospitalToken;
        TokenHolder.token = hospitalToken;
    }

    public static String getMasterAuthorization() {
        return masterAuthorization;
    }

    public static void setMasterAuthorization(String authorization) {
        masterAuthorization = authorization;
    }

    /** The sign of a request: the MD5 (lower-case hex) of the timestamp followed by the token. */
    public static String getSign(String timeStamp, String token) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((timeStamp + (token == null ? "" : token)).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        if (token != null) {
            headers.put("token", token);
        }
        headers.put("timestamp", timeStamp);
        headers.put("sign", getSign(timeStamp, token));
        if (masterAuthorization != null) {
            headers.put("masterAuthorization", masterAuthorization);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}

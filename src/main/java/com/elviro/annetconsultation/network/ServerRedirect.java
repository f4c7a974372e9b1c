package com.elviro.annetconsultation.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the app at another server: while the system property "app.server" holds an
 * address (e.g. http://127.0.0.1:8080, set by the tests and the start runner), each request of the app's HTTP
 * clients goes there instead of to the host its URL names, path and query kept. Unset, URLs go out as written.
 * Volley takes it as its HurlStack's UrlRewriter, OkHttp as an interceptor, the SOAP transport through rewrite().
 */
public class ServerRedirect implements HurlStack.UrlRewriter, Interceptor {

    public static final String SETTING = "app.server";

    /** The URL with its scheme, host and port replaced by the setting's; the URL itself when the setting is unset. */
    public static String rewrite(String url) {
        String target = System.getProperty(SETTING);
        if (url == null || target == null || target.trim().isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int rest = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, scheme + 3);
            if (i >= 0 && i < rest) rest = i;
        }
        String base = target.trim().endsWith("/") ? target.trim().substring(0, target.trim().length() - 1) : target.trim();
        return ascii(base + url.substring(rest));
    }

    /** Non-ASCII characters (a Chinese name in a path) as UTF-8 %XX escapes, as Android's HTTP stack sends them. */
    private static String ascii(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            out.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        return out.toString();
    }

    @Override
    public String rewriteUrl(String originalUrl) {
        return rewrite(originalUrl);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String target = rewrite(url);
        return chain.proceed(target.equals(url) ? request : request.newBuilder().url(target).build());
    }
}

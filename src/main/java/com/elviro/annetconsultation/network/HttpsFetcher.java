/*
 * Fetches the body of a URL as one string over a connection opened on the address returned by
 * ServerRedirect.rewrite, through the single instance returned by getInstance. Any exception is
 * logged and turned into a null result.
 */
package com.elviro.annetconsultation.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpsFetcher {
    private static final HttpsFetcher INSTANCE = new HttpsFetcher();

    public static HttpsFetcher getInstance() {
        return INSTANCE;
    }

    private HttpsFetcher() {
    }

    /**
     * Joins the lines read from the response with no separator, so a body of "a\nb" comes back as
     * "ab". On any exception it logs the message and returns null.
     */
    public String fetchResponse(String httpUrl) {
        SSLContext sslContext;
        java.net.HttpURLConnection https = null;
        try {
            // 创建SSLContext对象，使用系统默认的信任管理器初始化
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            // 从上述SSLContext对象中得到SSLSocketFactory对象
            SSLSocketFactory ssf = sslContext.getSocketFactory();
            // This sets the default factory for every HttpsURLConnection opened afterwards in the
            // process, not just this one. A plain http URL gets a connection that does not use it.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
            https = (java.net.HttpURLConnection) new URL(ServerRedirect.rewrite(httpUrl))
                    .openConnection();
            https.setRequestProperty("Content-Type",
                    "application/json;charset=utf-8");
            https.setDoOutput(true);
            https.setDoInput(true);
            https.connect();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(https.getInputStream()));
            try {
                String line;
                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                return buffer.toString();
            } finally {
                // Closing in the inner finally releases the reader even when readLine throws,
                // before the outer finally disconnects.
                reader.close();
            }
        } catch (Exception e) {
            Log.e(HttpsFetcher.class.getName(), e.getMessage());
        } finally {
            if (https != null) {
                https.disconnect();
            }
        }
        // Reached only after an exception was caught, because the successful path returns inside
        // the try.
        return null;
    }
}

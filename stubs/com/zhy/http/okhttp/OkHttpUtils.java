// Stand-in for okhttputils (com.zhy.http.okhttp 2.6.x; jcenter-only, served by no registry), on the served OkHttp
// 3.12: GET and form POST requests run on OkHttp and their callbacks come on the main thread, as the library did.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** As the library: the client every request goes through from now on (the app sets its own at start). */
    public static void initClient(OkHttpClient okHttpClient) {
        if (okHttpClient != null) {
            client = okHttpClient;
        }
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static void runOnMain(Runnable r) {
        mainHandler.post(r);
    }
}

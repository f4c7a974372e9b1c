// Stand-in for okhttputils (com.zhy.http.okhttp 2.6.x; jcenter-only, served by no registry), on the served OkHttp
// 3.12: GET and form POST requests run on OkHttp and their callbacks come on the main thread, as the library did.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.elviro.annetconsultation.network.ServerRedirect;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    /** Built with the app's redirect (network.ServerRedirect: the setting app.server) as its interceptor. */
    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerRedirect()).build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final OkHttpUtils instance = new OkHttpUtils();

    public static OkHttpUtils getInstance() {
        return instance;
    }

    /** Cancels the queued and running calls whose request carries this tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static void runOnMain(Runnable r) {
        mainHandler.post(r);
    }
}

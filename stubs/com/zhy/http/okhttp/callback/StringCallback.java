// Stand-in for okhttputils (com.zhy.http.okhttp 2.6.x; jcenter-only, served by no registry), on the served OkHttp
// 3.12: GET and form POST requests run on OkHttp and their callbacks come on the main thread, as the library did.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}

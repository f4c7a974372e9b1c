// Stand-in for okhttputils (com.zhy.http.okhttp 2.6.x; jcenter-only, served by no registry), on the served OkHttp
// 3.12: GET and form POST requests run on OkHttp and their callbacks come on the main thread, as the library did.
package com.zhy.http.okhttp.builder;

import okhttp3.Request;

public class GetBuilder {
    private String url;
    private Object tag;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).tag(tag).get().build(), 0);
    }
}

// The app's own addition to Volley (see Volley.java in this folder): a request whose body is an XML text,
// sent as text/xml; the caller parses the answer in parseNetworkResponse.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

public abstract class XmlRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final String requestBody;

    public XmlRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }
}

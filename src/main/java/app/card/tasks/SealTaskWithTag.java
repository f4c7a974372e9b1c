/*
 * Sign task given a request code, Base64 data and WebView title. When a CertRequest arrives,
 * onResult maps it to UrlInfo through Converter.toCertInfo, clearing SignetCore.busy, and passes
 * it to the CertDetailCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.CertDetailCallback;
import app.card.model.UrlInfo;
import app.sign.result.CertRequest;
import app.sign.request.SignTask;

final class SealTaskWithTag extends SignTask {

    SealTaskWithTag(SignetCore core, Context context, String requestCode, String base64Data, String webview_title, CertDetailCallback callback){
        super(context, requestCode, base64Data, webview_title);
        this.callback = callback;
    }

    private CertDetailCallback callback;
    @Override
    public final void onResult(CertRequest request) {
        UrlInfo info = Converter.toCertInfo(request);
        callback.onResult(info);
    }

}

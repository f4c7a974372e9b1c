/*
 * PIN sign request given a request code and Base64 data. Its onResult converts the CertRequest to
 * UrlInfo through Converter.toCertInfo, which resets SignetCore.busy, and hands it to the
 * CertDetailCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.CertDetailCallback;
import app.card.model.UrlInfo;
import app.sign.result.CertRequest;
import app.sign.request.PinSignRequest;

final class SealTaskBasic extends PinSignRequest {

    SealTaskBasic(SignetCore core, Context context, String requestCode, String base64Data, CertDetailCallback callback){
        super(context, requestCode, base64Data);
        this.callback = callback;
    }

    private CertDetailCallback callback;
    @Override
    public final void onResult(CertRequest request) {
        UrlInfo info = Converter.toCertInfo(request);
        callback.onResult(info);
    }

}

/*
 * Sign-data request for one certificate type. Its onResult turns the CertDetailRequest into
 * UserCardInfo through Converter.toCertDetail, clearing SignetCore.busy, and passes it to the
 * CertCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.CertCallback;
import app.card.model.UserCardInfo;
import app.sign.result.CertDetailRequest;
import app.sign.request.SignDataRequest;

final class CertDetailTask extends SignDataRequest {

    CertDetailTask(SignetCore core, Context context, String certType, CertCallback callback){
        super(context, certType);
        this.callback = callback;
    }

    private CertCallback callback;
    @Override
    public final void onResult(CertDetailRequest request) {
        UserCardInfo info = Converter.toCertDetail(request);
        callback.onResult(info);
    }

}

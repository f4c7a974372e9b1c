/*
 * Sign-data request given a request code and certificate type. Its onResult maps the
 * CertDetailRequest to UserCardInfo through Converter.toCertDetail, which also resets
 * SignetCore.busy, and forwards it to the CertCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.CertCallback;
import app.card.model.UserCardInfo;
import app.sign.result.CertDetailRequest;
import app.sign.request.SignDataRequest;

final class CertTaskBasic extends SignDataRequest {

    CertTaskBasic(SignetCore core, Context context,String requestCode, String certType, CertCallback callback){
        super(context, requestCode, certType);
        this.callback = callback;
    }

    private CertCallback callback;
    @Override
    public final void onResult(CertDetailRequest request) {
        UserCardInfo info = Converter.toCertDetail(request);
        callback.onResult(info);
    }

}

/*
 * Sign-data request given a request code, certificate type and PinSignMode. Results arrive in
 * onResult as a CertDetailRequest, are converted to UserCardInfo through Converter.toCertDetail,
 * which clears SignetCore.busy, and are handed to the CertCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.CertCallback;
import app.card.model.UserCardInfo;
import app.sign.result.CertDetailRequest;
import app.sign.request.SignDataRequest;
import cn.org.bjca.signet.coss.component.core.enums.PinSignMode;

final class CertTaskWithParams extends SignDataRequest {

    CertTaskWithParams(SignetCore core, Context context, String requestCode, String certType, PinSignMode pinSignMode, CertCallback callback){
        super(context, requestCode, certType, pinSignMode);
        this.callback = callback;
    }

    private CertCallback callback;
    @Override
    public final void onResult(CertDetailRequest request) {
        UserCardInfo info = Converter.toCertDetail(request);
        callback.onResult(info);
    }

}

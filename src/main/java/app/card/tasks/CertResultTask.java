/*
 * Sign-data request given a certificate type, certificate data and PinSignMode. When the base
 * class delivers a CertDetailRequest, onResult converts it through Converter.toCertDetail, which
 * clears SignetCore.busy, and passes the UserCardInfo to the CertCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.CertCallback;
import app.card.model.UserCardInfo;
import app.sign.result.CertDetailRequest;
import app.sign.request.SignDataRequest;
import cn.org.bjca.signet.coss.component.core.enums.PinSignMode;

final class CertResultTask extends SignDataRequest {

    CertResultTask(SignetCore core, Context context, String certType, String certData, PinSignMode mode,CertCallback callback){
        super(context, certType, certData, mode);
        this.callback = callback;
    }

    private CertCallback callback;
    @Override
    public final void onResult(CertDetailRequest request) {
        UserCardInfo info = Converter.toCertDetail(request);
        callback.onResult(info);
    }

}

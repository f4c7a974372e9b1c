/*
 * Fingerprint request given a mode string and FingerprintSwitch. Its onResult reduces the
 * BasicResult to an OperationResult with only code and message through Converter.toSealInfo, which
 * clears SignetCore.busy, and passes it to the OperationCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.OperationCallback;
import app.card.model.OperationResult;
import app.sign.result.BasicResult;
import app.sign.request.FingerprintRequest;
import cn.org.bjca.signet.coss.component.core.enums.FingerprintSwitch;

final class SealResultTask extends FingerprintRequest {
    SealResultTask(SignetCore core, Context context, String mode, FingerprintSwitch fingerprintSwitch, OperationCallback callback){
        super(context, mode, fingerprintSwitch);
        this.callback = callback;
    }

    private OperationCallback callback;
    @Override
    public final void onResult(BasicResult result) {
        OperationResult info = Converter.toSealInfo(result);
        callback.onResult(info);
    }
}

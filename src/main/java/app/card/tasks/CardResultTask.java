/*
 * Activation request that passes a password and coordinate mode to its base class and reports
 * through an ActiveCallback. When an ActivateResult arrives, onResult turns it into CodeInfo with
 * Converter.toCardInfo, which also clears SignetCore.busy, then hands it to the callback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.ActiveCallback;
import app.card.model.CodeInfo;
import app.sign.result.ActivateResult;
import app.sign.request.ActivationRequest;
import cn.org.bjca.signet.coss.component.core.enums.CoordinateMode;

final class CardResultTask extends ActivationRequest {

    CardResultTask(SignetCore core, Context context, String input_password, CoordinateMode coordinateMode, ActiveCallback callback){
        super(context, input_password, coordinateMode);
        this.callback = callback;
    }

    private ActiveCallback callback;
    @Override
    public final void onResult(ActivateResult result) {
        CodeInfo info = Converter.toCardInfo(result);
        callback.onResult(info);
    }

}

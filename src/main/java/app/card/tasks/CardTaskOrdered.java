/*
 * Activation request that passes a coordinate mode and mobile number to the base constructor. Its
 * onResult converts the ActivateResult to CodeInfo through Converter.toCardInfo, which resets
 * SignetCore.busy, before handing it to the ActiveCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.ActiveCallback;
import app.card.model.CodeInfo;
import app.sign.result.ActivateResult;
import app.sign.request.ActivationRequest;
import cn.org.bjca.signet.coss.component.core.enums.CoordinateMode;

final class CardTaskOrdered extends ActivationRequest {

    CardTaskOrdered(SignetCore core, Context context, CoordinateMode coordinateMode, String mobile, ActiveCallback callback){
        super(context, coordinateMode, mobile);
        this.callback = callback;
    }

    private ActiveCallback callback;
    @Override
    public final void onResult(ActivateResult result) {
        CodeInfo info = Converter.toCardInfo(result);
        callback.onResult(info);
    }

}

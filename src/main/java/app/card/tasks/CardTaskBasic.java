/*
 * Activation request built from the context alone. Its onResult turns the ActivateResult into
 * CodeInfo through Converter.toCardInfo, which clears SignetCore.busy first, and passes that to
 * the ActiveCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.ActiveCallback;
import app.card.model.CodeInfo;
import app.sign.result.ActivateResult;
import app.sign.request.ActivationRequest;

final class CardTaskBasic extends ActivationRequest {

    CardTaskBasic(SignetCore core, Context context, ActiveCallback callback){
        super(context);
        this.callback = callback;
    }

    private ActiveCallback callback;
    @Override
    public final void onResult(ActivateResult result) {
        CodeInfo info = Converter.toCardInfo(result);
        callback.onResult(info);
    }

}

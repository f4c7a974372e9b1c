/*
 * Activation request that passes a password, coordinate mode and WebView title to the base
 * constructor. Results arrive in onResult, become CodeInfo through Converter.toCardInfo, which
 * resets SignetCore.busy, and are passed to the ActiveCallback.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.ActiveCallback;
import app.card.model.CodeInfo;
import app.sign.result.ActivateResult;
import app.sign.request.ActivationRequest;
import cn.org.bjca.signet.coss.component.core.enums.CoordinateMode;

final class CardTaskTagged extends ActivationRequest {

    CardTaskTagged(SignetCore core, Context context, String input_password, CoordinateMode coordinateMode, String webview_title, ActiveCallback callback){
        super(context, input_password, coordinateMode, webview_title);
        this.callback = callback;
    }

    private ActiveCallback callback;
    @Override
    public final void onResult(ActivateResult result) {
        CodeInfo info = Converter.toCardInfo(result);
        callback.onResult(info);
    }

}

/*
 * Fetches the pending PIN challenge for the current account. run reads the MSSP id and looks up
 * its access token in CertStore. It posts the token, copies the reply's data fields one by one
 * into a SignInitResult, and reports 2118 through the handler. The loading popup opened by the
 * constructor is closed in run's finally block.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.auth.callback.TaskCallback;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.auth.store.CertStore;
import app.api.message.ApiResponse;
import app.data.request.PinRequest;
import app.api.message.SignInitResult;

/**
 * Fetches the pending PIN challenge with the stored token and keeps it as SignInitResult JSON in
 * tempStore.
 */
public final class ChallengePinTask implements TaskCallback, Runnable {
    private Context context;
    private Handler handler;

    public ChallengePinTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        String msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
        PinRequest pinRequest = new PinRequest();
        try {
            // If the token lookup raises a SignetException, nothing is posted and the error goes
            // to the handler.
            pinRequest.setToken(CertStore.from(context).get(msspId, "_TOKEN"));
            ApiResponse apiResponse = HttpClient.post(context, "/mobile/v1/challengePin", JsonUtil.toJson(pinRequest), ApiResponse.class);
            // A non-200 status throws before any field is read, so nothing is put into tempStore.
            if (apiResponse.getStatus() != 200) {
                throw new SignetException(apiResponse.getMessage());
            }
            SignInitResult initInfo = new SignInitResult();
            initInfo.setChalPinId((String) apiResponse.getData().get("chalPinId"));
            initInfo.setSenderName((String) apiResponse.getData().get("senderName"));
            initInfo.setAlgoPolicy((String) apiResponse.getData().get("algoPolicy"));
            initInfo.setDataType((String) apiResponse.getData().get("dataType"));
            initInfo.setSignType((String) apiResponse.getData().get("signType"));
            initInfo.setMemo((String) apiResponse.getData().get("memo"));
            initInfo.setData((String) apiResponse.getData().get("data"));
            initInfo.setSignParams((String) apiResponse.getData().get("signParame"));
            // Later steps read the challenge back from TEMP_SIGNINIT_RESULT as JSON, not as an
            // object.
            SessionStore.tempStore.put("TEMP_SIGNINIT_RESULT", JsonUtil.toJson(initInfo));
            SessionStore.tempStore.put("TEMP_SIGN_JOB_ID", initInfo.getJobId());
            AuthResults.sendResult(2118, null, handler);
        } catch (SignetException signetException) {
            // The forwarded exception keeps only the original message.
            AuthResults.sendError(new SignetException(signetException.getMessage()), handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}

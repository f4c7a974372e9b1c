/*
 * Logs the current account in and branches on the server status together with the REQ_CODE the
 * caller left in SessionStore.sessionData. With status 200 and any REQ_CODE other than 1080, it
 * stores the access token, name and phone in CertStore under the MSSP id, saves the policy list as
 * APP_POLICY, and reports 2117. With REQ_CODE 1080, it records the status as USER_STATE_CODE and
 * reports 2110, whatever the status. Any other non-200 status becomes an error.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.auth.callback.TaskCallback;
import app.card.tasks.SignetCore;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.DeviceInfo;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.sign.model.AppPolicy;
import app.auth.store.CertStore;
import app.api.dto.PolicyResponse;
import app.api.message.ApiResponse;
import app.api.message.LoginRequest;

public final class LoginTask implements TaskCallback, Runnable {
    private Context context;
    private Handler handler;

    public LoginTask(Context context, Handler handlerResult) {
        this.context = context;
        this.handler = handlerResult;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            String readConfig = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setAppId(SignetCore.getInstance().getAppId());
            loginRequest.setVersion("1.0.1");
            loginRequest.setModel(DeviceInfo.getModel());
            loginRequest.setDeviceKey(DeviceInfo.getDeviceKey(context));
            // The key id lookup sits inside the try, so if it raises a SignetException, nothing is
            // posted.
            loginRequest.setKeyId(CertStore.from(context).get(readConfig, "_KEY_ID"));
            loginRequest.setSecret("");
            loginRequest.setMsspId(readConfig);
            loginRequest.setOsVersion(DeviceInfo.getOsVersion());
            ApiResponse apiResponse = HttpClient.post(context,
                    "/mobile/v1/userlogin",
                    JsonUtil.toJson(loginRequest), ApiResponse.class);
            // REQ_CODE must hold a decimal integer. A missing entry becomes "null", and parseInt
            // then throws NumberFormatException, which the catch below reports as an error. It is
            // parsed only after the request has been sent.
            int parseInt = Integer.parseInt(String.valueOf(SessionStore.sessionData.get("REQ_CODE")));
            // Two examples: status 500 with REQ_CODE 1080 still ends in result 2110 with
            // USER_STATE_CODE 500, while status 500 with REQ_CODE 7 throws the server message.
            if (apiResponse.getStatus() == 200) {
                if (parseInt == 1080) {
                    if (CertStore.from(context).exists(ConfigStore.readConfig(context, "CURRENT_MSSP_ID"))) {
                        String.valueOf(apiResponse.getStatus());
                    }
                    // These session entries are written before 2110 is sent, so the receiver can
                    // read them.
                    SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                    SessionStore.sessionData.put("ERR_MSG", "成功");
                    SessionStore.sessionData.put("USER_STATE_CODE", apiResponse.getStatus());
                    AuthResults.sendResult(2110, null, handler);
                } else {
                    // The three values go under the MSSP id from ConfigStore. This is the same key
                    // the other tasks use to look up _TOKEN, so those requests pick up this token.
                    CertStore.from(context).put(ConfigStore.readConfig(context, "CURRENT_MSSP_ID"),
                            "_TOKEN", (String) apiResponse.getData().get("accessToken"));
                    CertStore.from(context).put(ConfigStore.readConfig(context, "CURRENT_MSSP_ID"),
                            "_USER_NAME", (String) apiResponse.getData().get("name"));
                    CertStore.from(context).put(ConfigStore.readConfig(context, "CURRENT_MSSP_ID"),
                            "_USER_PHONE", (String) apiResponse.getData().get("mobile"));

                    AppPolicy localPolicy = new AppPolicy();
                    // The policy arrives as a JSON string inside the data map and is parsed a
                    // second time into PolicyResponse. Only its policy list is kept, wrapped in a
                    // new AppPolicy.
                    String str = (String) apiResponse.getData().get("policy");
                    PolicyResponse policyResponse = JsonUtil.fromJson(str, PolicyResponse.class);
                    localPolicy.setItems(policyResponse.getPolicy());
                    // CertRequestTask2 reads this JSON back and derives its certificate slots from
                    // the items.
                    ConfigStore.writeConfig(context, "APP_POLICY", JsonUtil.toJson(localPolicy));
                    AuthResults.sendResult(2117, null, handler);
                }
            } else if (parseInt == 1080) {
                SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                SessionStore.sessionData.put("ERR_MSG", "成功");
                SessionStore.sessionData.put("USER_STATE_CODE", apiResponse.getStatus());
                AuthResults.sendResult(2110, null, handler);
            } else {
                throw new SignetException(apiResponse.getMessage());
            }
        } catch (SignetException signetException) {
            AuthResults.sendError(signetException, handler);
        } catch (RuntimeException runtimeException) {
            AuthResults.sendError(new SignetException(runtimeException.getMessage()), handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}

/*
 * Asks the server for the current account's certificate on a worker thread. When the certificate
 * comes back active, it is stored under each certificate slot named by the saved app policy. The
 * MSSP id read from ConfigStore is the key for two things: the status written back to ConfigStore,
 * and the certificate entries in CertStore. The constructor shows the loading popup, and the
 * finally block of run dismisses it on every path. Each outcome reaches the caller through the
 * handler, either as a result code or as an error.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.auth.callback.TaskCallback;
import app.card.tasks.SignetCore;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.sign.model.AppPolicy;
import app.sign.model.PolicyItem;
import app.auth.store.CertStore;
import app.api.message.ApiResponse;
import app.api.message.AskCertRequest;

public final class CertRequestTask2 implements TaskCallback, Runnable {
    private Handler handler;
    private Context context;

    public CertRequestTask2(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        String strCurrentMsspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
        AskCertRequest requestObject = new AskCertRequest();
        requestObject.setMsspId(strCurrentMsspId);
        requestObject.setAppId(SignetCore.getInstance().getAppId());
        try {
            // If the key id lookup fails, the exception is only printed. The request is still
            // sent, without a key id.
            String keyId = CertStore.from(context).get(strCurrentMsspId, "_KEY_ID");
            requestObject.setKeyId(keyId);
        } catch (SignetException e) {
            e.printStackTrace();
        }
        try {
            String strAppPolicy;
            String strJson = JsonUtil.toJson(requestObject);
            ApiResponse response = HttpClient.post(context, "/mobile/v1/askForCert", strJson, ApiResponse.class);
            // Any status other than 200 becomes a SignetException carrying the server message. The
            // catch below forwards it to the handler.
            if (response.getStatus() == 200) {
                Map<String, Object> mapData = response.getData();
                // Both branches store the status under the MSSP id itself. A later read of that
                // key yields the last status received, for example ACTIVE.
                if ("ACTIVE".equalsIgnoreCase((String) mapData.get("certStatus"))) {
                    ConfigStore.writeConfig(context, strCurrentMsspId, String.valueOf((Object) mapData.get("certStatus")));
                    strAppPolicy = ConfigStore.readConfig(context, "APP_POLICY");
                    AppPolicy appPolicy = JsonUtil.fromJson(strAppPolicy, AppPolicy.class);
                    List<PolicyItem> arrPolicyItems = appPolicy.getItems();
                    Iterator<PolicyItem> iterator = arrPolicyItems.iterator();
                    while (iterator.hasNext()) {
                        PolicyItem item = iterator.next();
                        String strKey = "";
                        // Algorithm and usage together choose one of four slots. SM2 with SIGN
                        // gives _SM2_SIGN_CERT, and SM2 with any other usage gives _SM2_AUTH_CERT;
                        // RSA works the same way. An item with any other algorithm keeps the empty
                        // key, and the certificate is still stored under it.
                        if (item.getAlgorithm().equalsIgnoreCase("SM2")) {
                            strKey = item.getUsage().equalsIgnoreCase("SIGN") ? "_SM2_SIGN_CERT" : "_SM2_AUTH_CERT";
                        } else if (item.getAlgorithm().equalsIgnoreCase("RSA")) {
                            strKey = item.getUsage().equalsIgnoreCase("SIGN") ? "_RSA_SIGN_CERT" : "_RSA_AUTH_CERT";
                        }
                        CertStore.from(context).put(strCurrentMsspId, strKey, (String) mapData.get("cert"));
                    }
                    AuthResults.sendResult(2116, null, handler);
                } else {
                    ConfigStore.writeConfig(context, strCurrentMsspId, String.valueOf((Object) mapData.get("certStatus")));
                    AuthResults.sendResult(2028, null, handler);
                }
            } else {
                throw new SignetException(response.getMessage());
            }
        } catch (SignetException signetException) {
            // Only the message is carried into the new exception that goes to the handler.
            AuthResults.sendError(new SignetException(signetException.getMessage()), handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}

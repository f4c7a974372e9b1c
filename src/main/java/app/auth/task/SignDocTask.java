/*
 * Second step of document signing: rebuilds the init result that SignDocInitTask saved in
 * tempStore, signs its data locally, and posts the signature to "m2/signdocufinish". It then puts
 * the signing certificate and a one-item signature list into sessionData, where
 * ResultSession.buildResult picks them up, and sends message 2020. SignDocInitTask must therefore
 * have succeeded first in the same session. Errors thrown as SignetException go to the handler,
 * and the loading popup is closed in finally.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.sign.model.SignDataItem;
import app.sign.sdk.core.base.client.component.bean.message.SignDocFinishRequest;
import app.sign.sdk.core.base.client.component.bean.message.SignDocFinishResponse;
import app.sign.sdk.core.base.client.component.bean.message.SignDocInitResult;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.auth.store.CertStore;
import app.pin.ui.AuthPopups;
import app.pin.ui.ConfigStore;
import app.pin.ui.CryptoUtil;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.pin.ui.AuthResults;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程：本地签名后调用签名结束接口，并保存证书和签名结果
 */
public final class SignDocTask implements CacheConfig, Runnable {
    private Handler handler;
    private String msspId;
    private Context context;
    private String docuId;

    public SignDocTask(Context context, String docuId, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.docuId = docuId;
        msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
        AuthPopups.showLoading(context);
    }

    @Override
    public final void run() {
        try {
            String tmpDocuId = SessionStore.tempStore.get("TEMP_DOCU_ID");
            SignDocInitResult signDocInitResult = JsonUtil.fromJson(SessionStore.tempStore.get("TEMP_SIGNDOC_INIT_RESULT"), SignDocInitResult.class);
            SignDocFinishRequest request = new SignDocFinishRequest();

            //本地签名，返回签名数据
            byte[] signature = CryptoUtil.signData(this.context, signDocInitResult.getAlgo(), signDocInitResult.getSignData(), this.docuId, msspId);
            request.setToken(CertStore.of(this.context).getValue(msspId, "_TOKEN"));
            request.setSignature(signature);            //签名
            // The finish request carries the docuId saved by the init step, while the local
            // signing above used the docuId passed to the constructor.
            request.setDocuId(tmpDocuId);               //任务ID
            request.setVersion("2.0");
            HttpClient.post(this.context, "m2/signdocufinish", request, SignDocFinishResponse.class);
            // Algorithm names containing "RSA", such as "SHA256withRSA", select the RSA signing
            // certificate; anything else, such as "SM3withSM2", selects the SM2 one.
            String userCert = CertStore.of(this.context).getValue(msspId, signDocInitResult.getAlgo().contains("RSA") ? "_RSA_SIGN_CERT" : "_SM2_SIGN_CERT");//根据算法从本地取出证书
            SessionStore.sessionData.put("USER_CERT", userCert);

            List list = new ArrayList<SignDataItem>();
            SignDataItem dataItem = new SignDataItem();
            dataItem.setDocuId(tmpDocuId);
            dataItem.setHashData(signDocInitResult.getSignData());
            // The raw signature bytes go to the server, but the result list keeps them as text
            // produced by HexUtil.
            dataItem.setSignature(HexUtil.toText(signature));
            list.add(dataItem);
            SessionStore.sessionData.put("SIGN_DATA_LIST", list);
            AuthResults.send(2020, null, handler);
        } catch (SignetException e) {
            AuthResults.sendError(e, handler);
        } finally {
            AuthPopups.dismissLoading();
        }

    }
}

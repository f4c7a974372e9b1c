/*
 * Prepares the Bundle for signing requests and, once the activity finishes, builds a
 * CertDetailRequest from SessionStore.sessionData. Each constructor sets the request code.
 * buildExtras always writes the code and mssp id, then adds keys for that code. onFinish uses the
 * REQ_CODE stored in the session to choose between the offline and online result shapes, then
 * clears the session before calling onResult. The online keys it reads are the ones SignRunnable
 * writes on success.
 */
package app.sign.request;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.enums.DataHashType;
import cn.org.bjca.signet.coss.component.core.enums.PinSignMode;
import cn.org.bjca.signet.coss.component.core.enums.SignAlgorithm;
import cn.org.bjca.signet.coss.component.core.enums.SignOrAuthType;
import app.sign.model.SignDataItem;
import app.sign.result.CertDetailRequest;
import app.sign.result.OfflineSignData;
import app.ui.intent.SessionStore;
import app.ui.intent.SignDocSession;

import java.util.List;

/**
 * 获取签名数据列表的请求参数
 * */
public abstract class SignDataRequest extends ActivityRequest{

    private String msspId;
    private String pin;

    private int requestCode;

    private List<SignDataItem> signDataList;

    private String signId;

    private String docImage;

    private DataHashType signDataType;// 签名数据类型
    private SignAlgorithm signAlgo; // 签名算法
    private String memo;
    private SignOrAuthType signType;     // 签名还是验证
    /***
     * 离线扫码
     * */
    private String offlineSignText;

    public SignDataRequest(Context context, String msspId, String signId) {
        super(context);
        this.msspId = msspId;
        this.signId = signId;
        this.requestCode = Integer.parseInt("1002");
    }

    public SignDataRequest(Context context, String msspId, String pin, PinSignMode pinSignMode) {
        super(context);
        this.msspId = msspId;
        this.pin = pin;
        // equals is called on the constant, so a null mode does not throw. A null mode, like any
        // mode other than these two, leaves the code at 0.
        if(PinSignMode.SIGN_QR_WITH_PIN.equals(pinSignMode)){
            this.requestCode = Integer.parseInt("3002");
        }
        if(PinSignMode.SIGN_CHALLENGE_PIN.equals(pinSignMode)){
            this.requestCode = Integer.parseInt("3004");
        }
    }

    public SignDataRequest(Context context, String activeCode) {
        super(context);
        this.requestCode = Integer.parseInt("1008");
        // The single string is sent under BUNDLE_KEY_MSSP_ID for code 1008.
        this.msspId = activeCode;
    }

    @Override
    public final Bundle buildExtras() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", this.requestCode);
        bundle.putString("BUNDLE_KEY_MSSP_ID", this.msspId);

        if(this.requestCode == Integer.parseInt("1002")){
            bundle.putString("BUNDLE_KEY_SIGN_ID", this.signId);
        }
        if(this.requestCode == Integer.parseInt("3002")){
            bundle.putString("BUNDLE_KEY_SIGN_ID", this.signId);
            bundle.putString("BUNDLE_KEY_PIN", this.pin);
        }
        if(this.requestCode == Integer.parseInt("3004")){
            bundle.putString("BUNDLE_KEY_PIN", this.pin);
        }
        if(this.requestCode == Integer.parseInt("1036")){
            bundle.putString("BUNDLE_KEY_ADD_SIGN_ALGO", this.signAlgo.toString());
            bundle.putString("BUNDLE_KEY_ADD_SIGN_DATATYPE", this.signDataType.toString());
            bundle.putString("BUNDLE_KEY_ADD_SIGN_TYPE", this.signType.toString());
            bundle.putString("BUNDLE_KEY_ADD_MEMO", this.memo.toString());
            // The list is not put into the Bundle. It is passed through SessionStore.sessionData
            // under SIGN_DATA_LIST, the key onFinish reads back.
            SessionStore.sessionData.put("SIGN_DATA_LIST", this.signDataList);
        }
        if(this.requestCode == Integer.parseInt("1051")){
            bundle.putString("BUNDLE_KEY_ADD_SIGN_ALGO", this.signAlgo.toString());
            bundle.putString("BUNDLE_KEY_ADD_SIGN_DATATYPE", this.signDataType.toString());
            bundle.putString("BUNDLE_KEY_ADD_SIGN_TYPE", this.signType.toString());
            bundle.putString("BUNDLE_KEY_OFFLINE_SIGN_TEXT", this.offlineSignText);
        }
        if(this.requestCode == Integer.parseInt("1042")){
            bundle.putString("BUNDLE_KEY_DOCU_ID", this.signId);
            bundle.putString("BUNDLE_KEY_DOCU_IMAGE", this.docImage);
        }
        return bundle;
    }

    @Override
    public final void onFinish(){
        SignDocSession.getInstance();

        CertDetailRequest signDataResponse = new CertDetailRequest();

        signDataResponse.setErrCode(String.valueOf(SessionStore.sessionData.get("ERR_CODE")));
        signDataResponse.setErrMsg(String.valueOf(SessionStore.sessionData.get("ERR_MSG")));

        // REQ_CODE is parsed from its text form, so a missing entry becomes "null" and
        // Integer.parseInt throws NumberFormatException.
        if(Integer.parseInt(String.valueOf(SessionStore.sessionData.get("REQ_CODE"))) == Integer.parseInt("1051")){//离线
            OfflineSignData offlineSignData = new OfflineSignData();
            offlineSignData.setSignature(String.valueOf(SessionStore.sessionData.get("OFFLINE_SIGNATURE")));
            offlineSignData.setCert(String.valueOf(SessionStore.sessionData.get("OFFLINE_CERT")));
            signDataResponse.setOfflineData(offlineSignData);
        }else{
            signDataResponse.setSignJobId(String.valueOf(SessionStore.sessionData.get("SIGN_DATA_JOB_ID")));
            signDataResponse.setUserCert(String.valueOf(SessionStore.sessionData.get("USER_CERT")));
            // This is an unchecked cast, so the value under SIGN_DATA_LIST must be a List of
            // SignDataItem, which is what SignRunnable stores on success.
            signDataResponse.setSignDataList((List<SignDataItem>) SessionStore.sessionData.get("SIGN_DATA_LIST"));
        }

        // The session is cleared before onResult, so the callback sees only the CertDetailRequest.
        SessionStore.clearSession();
        onResult(signDataResponse);
    }

    public abstract void onResult(CertDetailRequest signDataResponse);

}

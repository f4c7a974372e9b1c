/*
 * Defines the callback for the signing operations. Each constructor picks one request code (1002,
 * 3002, 3004, 1008, 1036, 1051 or 1042) and stores the values that mode uses. getBundle writes the
 * code, the MSSP ID and the values for that code; for 1036 the data list goes into the shared
 * CommonResultStore instead of the bundle. onSignetResult builds a SignDataResult whose content is
 * chosen by the REQ_CODE found in CommonResultStore, not by this object's own field, and then
 * calls onSignDataResult.
 */
package cn.org.bjca.signet.coss.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.coss.component.core.bean.results.OfflineSignResult;
import cn.org.bjca.signet.coss.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.coss.component.core.store.SignDataResultStore;
import cn.org.bjca.signet.coss.component.core.store.CommonResultStore;
import cn.org.bjca.signet.coss.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.coss.component.core.enums.DataType;
import cn.org.bjca.signet.coss.component.core.enums.SignType;
import cn.org.bjca.signet.coss.component.core.enums.SignWithPinType;

import java.util.List;

/**
 * COSS 签名接口回调
 */

public abstract class SignDataCallBack extends SignetBaseCallBack {

    private String msspID;
    private String signId;
    private int requestCode;
    private String pin;
    private String image;
    private AlgoPolicy algoPolicy;
    private DataType dataType;
    private SignType signType;
    private List<SignDataInfos> dataInfoList;
    private String offlineSignText;

    private String memo;

    public SignDataCallBack(Context c, String msspid, String signid) {
        super(c);
        msspID = msspid;
        signId = signid;
        requestCode = 1002;
    }

    /**
     * SIGN_QR_WITH_PIN selects 3002 and SIGN_CHALLENGE_PIN selects 3004; any other type leaves
     * requestCode 0, so getBundle then sends only the code and the MSSP ID.
     */
    public SignDataCallBack(Context c, String msspId, String pwd, SignWithPinType type) {
        super(c);
        msspID = msspId;
        pin = pwd;
        if (SignWithPinType.SIGN_QR_WITH_PIN.equals(type)) {
            requestCode = 3002;
        }
        if (SignWithPinType.SIGN_CHALLENGE_PIN.equals(type)) {
            requestCode = 3004;
        }
    }

    public SignDataCallBack(Context c, String msspId) {
        super(c);
        requestCode = 1008;
        msspID = msspId;
    }

    /**
     * 支持任意签名数据
     */
    public SignDataCallBack(Context c, String msspId, AlgoPolicy algo, DataType dataType, SignType signType, String memo, List<SignDataInfos> dataInfoList) {
        super(c);
        this.requestCode = 1036;
        this.msspID = msspId;
        this.algoPolicy = algo;
        this.dataType = dataType;
        this.signType = signType;
        this.memo = memo;
        this.dataInfoList = dataInfoList;
    }


    /**
     * Offline signing uses request 1051, and the sign type is always SIGN whatever the caller
     * wants.
     */
    public SignDataCallBack(Context ctx, String msspId, AlgoPolicy algoPolicy, DataType dataType, SignType signType, String text) {
        super(ctx);
        this.requestCode = 1051;
        this.msspID = msspId;
        this.algoPolicy = algoPolicy;
        this.dataType = dataType;
        this.offlineSignText = text;
        this.signType = SignType.SIGN;
    }

    @Deprecated
    public SignDataCallBack(Context context, String msspId, String signId, String image) {
        super(context);
        this.msspID = msspId;
        this.signId = signId;
        this.image = image;
        requestCode = 1042;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        if (requestCode == 1002) {
            bundle.putString("BUNDLE_KEY_SIGN_ID", signId);
        }
        if (requestCode == 3002) {
            bundle.putString("BUNDLE_KEY_SIGN_ID", signId);
            bundle.putString("BUNDLE_KEY_PIN", pin);
        }
        if (requestCode == 3004) {
            bundle.putString("BUNDLE_KEY_PIN", pin);
        }
        // toString is called on the algorithm, data type, sign type and memo, so all four must be
        // non-null for request 1036 or this throws a NullPointerException.
        if (requestCode == 1036) {
            bundle.putString("BUNDLE_KEY_ADD_SIGN_ALGO", algoPolicy.toString());
            bundle.putString("BUNDLE_KEY_ADD_SIGN_DATATYPE", dataType.toString());
            bundle.putString("BUNDLE_KEY_ADD_SIGN_TYPE", signType.toString());
            bundle.putString("BUNDLE_KEY_ADD_MEMO", memo.toString());
            // The list is not put in the bundle; getBundle places it in the shared
            // CommonResultStore under SIGN_DATA_LIST, so calling getBundle changes that store.
            CommonResultStore.data.put("SIGN_DATA_LIST", dataInfoList);
        }
        if (requestCode == 1051) {
            bundle.putString("BUNDLE_KEY_ADD_SIGN_ALGO", algoPolicy.toString());
            bundle.putString("BUNDLE_KEY_ADD_SIGN_DATATYPE", dataType.toString());
            bundle.putString("BUNDLE_KEY_OFFLINE_SIGN_TEXT", offlineSignText);
            bundle.putString("BUNDLE_KEY_ADD_SIGN_TYPE", signType.toString());
        }
        // For 1042 the signId field is sent under the document ID key instead of the sign ID key.
        if (requestCode == 1042) {
            bundle.putString("BUNDLE_KEY_DOCU_ID", signId);
            bundle.putString("BUNDLE_KEY_DOCU_IMAGE", image);
        }
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        SignDataResultStore.load();
        SignDataResult signDataResult = new SignDataResult();
        String errCode = String.valueOf(SignDataResultStore.data.get("ERR_CODE"));
        signDataResult.setErrCode(errCode);
        String errMsg = String.valueOf(SignDataResultStore.data.get("ERR_MSG"));
        signDataResult.setErrMsg(errMsg);
        // REQ_CODE must be present and numeric in CommonResultStore; if it is missing,
        // String.valueOf gives "null" and parseInt throws NumberFormatException.
        int reqCode = Integer.parseInt(String.valueOf(CommonResultStore.data.get("REQ_CODE")));
        // For 1051 the signature and certificate are read from CommonResultStore and wrapped in an
        // OfflineSignResult, and the job ID, certificate and list fields stay unset.
        if (reqCode == 1051) {
            OfflineSignResult offlineSignResult = new OfflineSignResult();
            offlineSignResult.setSignatrue(String.valueOf(CommonResultStore.data.get("OFFLINE_SIGNATURE")));
            offlineSignResult.setSignCert(String.valueOf(CommonResultStore.data.get("OFFLINE_CERT")));
            signDataResult.setOfflineSignResult(offlineSignResult);
        } else {
            // Every other request code reads the job ID, certificate and signed data list from
            // SignDataResultStore.
            String signDataJobId = String.valueOf(SignDataResultStore.data.get("SIGN_DATA_JOB_ID"));
            signDataResult.setSignDataJobId(signDataJobId);
            String cert = String.valueOf(SignDataResultStore.data.get("USER_CERT"));
            signDataResult.setCert(cert);
            // An unchecked cast: a value stored under SIGN_DATA_LIST that is not a List throws
            // ClassCastException here, and a missing entry passes on as null.
            List<SignDataInfos> signDataInfos = (List<SignDataInfos>) SignDataResultStore.data.get("SIGN_DATA_LIST");
            signDataResult.setSignDataInfos(signDataInfos);
        }
        // Only SignDataResultStore is cleared here; the entries read from CommonResultStore stay
        // in place.
        SignDataResultStore.clear();
        this.onSignDataResult(signDataResult);
    }

    public abstract void onSignDataResult(SignDataResult signDataResult);

}

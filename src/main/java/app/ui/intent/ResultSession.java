/*
 * Singleton that turns the shared sessionData into the CertRequest handed back to the caller, then
 * wipes the session.
 */
package app.ui.intent;

import app.sign.model.SignDataItem;
import app.sign.result.CertRequest;
import app.sign.result.OfflineSignData;

import java.util.List;

/**
 * 证书相关请求结果的session管理
 */

public final class ResultSession extends SessionStore {
    private static ResultSession instance;

    private ResultSession() {
    }


    public static synchronized ResultSession getInstance() {
        if (instance == null) {
            instance = new ResultSession();
        }
        return instance;
    }

    /*
     * 封装查询结果参数并返回调用方
     */
    public final CertRequest buildResult() {
        CertRequest certRequest = new CertRequest();
        // String.valueOf on a missing entry gives the text "null", so callers see "null" rather
        // than a null code or message.
        String errCode = String.valueOf(sessionData.get("ERR_CODE"));
        String errMsg = String.valueOf(sessionData.get("ERR_MSG"));
        certRequest.setErrCode(errCode);

        certRequest.setErrMsg(errMsg);
        // A missing REQ_CODE counts as "0", which takes the online branch; 1051 instead returns
        // only the offline signature and certificate. Non-numeric codes make parseInt throw
        // NumberFormatException.
        String reqCode = sessionData.get("REQ_CODE") == null ? "0" : String.valueOf(sessionData.get("REQ_CODE"));
        if (Integer.parseInt(reqCode) == 1051) {
            OfflineSignData offlineSignData = new OfflineSignData();
            offlineSignData.setSignature(String.valueOf(sessionData.get("OFFLINE_SIGNATURE")));
            offlineSignData.setCert(String.valueOf(sessionData.get("OFFLINE_CERT")));
            certRequest.setOfflineData(offlineSignData);

        } else {
            certRequest.setUserCert(String.valueOf(sessionData.get("USER_CERT")));
            certRequest.setSignDataList((List<SignDataItem>) sessionData.get("SIGN_DATA_LIST"));
            certRequest.setSignDataJobId(String.valueOf(sessionData.get("SIGN_DATA_JOB_ID")));
        }


        certRequest.setUserPin(String.valueOf(sessionData.get("USER_PIN")));
        // 返回后清除PIN码缓存
        sessionData.put("USER_PIN", "");
        // All values must be read before this call, because clearSession empties sessionData and
        // tempStore.
        clearSession();

        return certRequest;
    }


}

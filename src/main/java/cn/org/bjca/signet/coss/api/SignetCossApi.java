package cn.org.bjca.signet.coss.api;

import android.content.Context;

import cn.org.bjca.signet.coss.bean.CossClearCertResult;
import cn.org.bjca.signet.coss.bean.CossGetCertResult;
import cn.org.bjca.signet.coss.bean.CossGetUserListResult;
import cn.org.bjca.signet.coss.component.core.enums.CertType;
import cn.org.bjca.signet.coss.enums.CossSetFingerType;
import cn.org.bjca.signet.coss.interfaces.CossGetCertCallBack;
import cn.org.bjca.signet.coss.interfaces.CossGetUserStateCallBack;
import cn.org.bjca.signet.coss.interfaces.CossReqCertCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSetFingerCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSignCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSignPinCallBack;

/**
 * Public entry point. Every method forwards to the one shared SignetCossApiCore, so the busy flag
 * and the synchronized locks live in the core, not here.
 */
public class SignetCossApi {

    private SignetCossApi() {

    }

    /**
     * This is obtained when the class loads. The core has no appId or server URL until
     * getCossApiInstance is first called.
     */
    private static SignetCossApiCore coreInstance= SignetCossApiCore.getInstance();

    private static SignetCossApi instance = null;

    /**
     * The facade is created only once, but appId and servUrl are overwritten on every call. The
     * most recent call's values apply to all later operations.
     */
    public synchronized static SignetCossApi getCossApiInstance(String appId,String servUrl){
        if (instance == null) {
            instance = new SignetCossApi();
        }
        coreInstance.setAppId(appId);
        coreInstance.setServURL(servUrl);
        return instance;
    }

    /**
     * 坐标注册同态
     * @param context
     * @param userID
     * @param callback
     */
    public void cossReqCert(Context context,String userID, CossReqCertCallBack callback){
        // Like every asynchronous call here, this is dropped while another asynchronous call is
        // still pending. In that case the callback is never invoked.
        coreInstance.cossReqCert(context,userID,callback);
    }

    /**
     * 坐标注册异态
     * @param context
     * @param userID
     * @param pin
     * @param callback
     */
    public void cossReqCertWithPin(Context context, String userID, String pin,
                                   CossReqCertCallBack callback) {
        // An empty userID or pin fails in the core through the callback, before any task starts.
        // So does a pin that breaks the format rule.
        coreInstance.cossReqCertWithPin(context,userID,pin,callback);
    }

    /**
     * 核身超时参与核身注册
     * @param context
     * @param userID
     * @param pin
     * @param callback
     */
    public void cossReqCertWithPinCheckUserInfo(Context context, String userID, String pin,
                                           CossReqCertCallBack callback) {
        coreInstance.cossReqCertWithPinCheckUserInfo(context,userID,pin,callback);
    }


    /**
     * 扫码注册同态
     * @param context
     * @param callback
     */
    public void cossQrReqCert(Context context, CossReqCertCallBack callback) {
        coreInstance.cossQrReqCert(context,callback);
    }

    /**
     * 扫码注册异态
     * @param context
     * @param pin
     * @param callback
     */
    public void cossQrReqCertWithPin(Context context,String pin,CossReqCertCallBack callback){
        coreInstance.cossQrReqCertWithPin(context,pin,callback);
    }

    /**
     * 坐标签名异态
     * @param context
     * @param userID
     * @param data
     * @param callback
     */
    public void cossSign(Context context,String userID,String data,CossSignCallBack callback){
        coreInstance.cossSign(context,userID,data,callback);
    }

    /**
     * 异态签名单PIN码
     * @param context
     * @param userID
     * @param data
     * @param callback
     */
    public void cossSignBackPin(Context context,String userID,String data,CossSignPinCallBack callback){
        coreInstance.cossSignBackPin(context,userID,data,callback);
    }

    /**
     * 坐标签名单PIN码
     * @param context
     * @param userID
     * @param data
     * @param pin
     * @param callback
     */
    public void cossSignWithPin(Context context,String userID,String data,String pin, CossSignPinCallBack callback) {
        coreInstance.cossSignWithPin(context,userID,data,pin,callback);
    }

    /**
     * 坐标签名口令
     * @param context
     * @param userID
     * @param pin
     * @param callback
     */
    public void cossSignChallengePin(Context context,String userID,String pin,CossSignCallBack callback){
        coreInstance.cossSignChallengePin(context,userID,pin,callback);
    }

    /**
     * 扫码生成PIN码
     * @param context
     * @param data
     * @param callback
     */
    public void cossQrSign(Context context, String data, CossSignCallBack callback) {
        // The value passed as data reaches the core in its userID position. The core checks it
        // there for emptiness.
        coreInstance.cossQrSign(context,data,callback);
    }

    /**
     * 扫码单PIN码
     * @param context
     * @param userID
     * @param pin
     * @param callback
     */
    public void cossQrSignWithPin(Context context, String userID, String pin, final CossSignCallBack callback) {
        coreInstance.cossQrSignWithPin(context,userID,pin,callback);
    }


    /**
     * 获取注册状态
     * @param context
     * @param userID
     * @param callback
     */
    public void cossGetUserState(Context context,String userID, CossGetUserStateCallBack callback){
        coreInstance.cossGetUserState(context,userID,callback);
    }


    /**
     * 指纹按钮控制
     * @param context
     * @param userID
     * @param operType
     * @param callback
     */
    public void cossSetFinger(Context context,String userID, CossSetFingerType operType, CossSetFingerCallBack callback){
        coreInstance.cossSetFinger(context,userID,operType,callback);
    }


    /**
     * 同步获取证书
     * @param context
     * @param userID
     * @param certType
     * @return
     */
    public CossGetCertResult cossGetCert(Context context, String userID, CertType certType) {
        // This is synchronous and not gated by the busy flag, so it can run while an asynchronous
        // call is pending.
        return coreInstance.cossGetCert(context,userID,certType);
    }

    /**
     * 异步获取证书
     */
    public void cossGetCert(Context context, String userID, CertType certType,
                                      CossGetCertCallBack callback) {
        // This asynchronous overload is subject to the busy flag, unlike the synchronous one
        // above.
        coreInstance.cossGetCert(context,userID,certType,callback);
    }

    /**
     * 同步删除证书
     * @param context
     * @param userID
     * @param certType
     * @return
     */
    public CossClearCertResult cossClearCert(Context context, String userID, CertType certType) {
        // This is synchronous and ignores the busy flag. Its error code and message come from the
        // core.
        return coreInstance.cossClearCert(context,userID,certType);
    }

    /**
     * 同步获取注册用户列表
     * @param context
     * @return
     */
    public CossGetUserListResult cossGetUserList(Context context) {
        return coreInstance.cossGetUserList(context);
    }


}

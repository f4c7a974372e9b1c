/*
 * Core behind the public facade that checks arguments, guards asynchronous operations with one
 * global busy flag, and either answers input errors directly through the callback or hands the
 * work to a task object's jump(). Every asynchronous entry first claims the flag through
 * acquireApi. A validation failure resets it before calling back, and the TransResultFactory
 * overloads reset it when they build a result. The synchronous certificate and user-list methods
 * skip the flag and lock on the instance instead. appId and servURL are instance state written by
 * the facade's getCossApiInstance, and each task is built with this object.
 */
package cn.org.bjca.signet.coss.api;

import android.content.Context;

import cn.org.bjca.signet.coss.bean.CossClearCertResult;
import cn.org.bjca.signet.coss.bean.CossGetCertResult;
import cn.org.bjca.signet.coss.bean.CossGetUserListResult;
import cn.org.bjca.signet.coss.bean.CossGetUserStateResult;
import cn.org.bjca.signet.coss.bean.CossReqCertResult;
import cn.org.bjca.signet.coss.bean.CossResultBase;
import cn.org.bjca.signet.coss.bean.CossSignPinResult;
import cn.org.bjca.signet.coss.bean.CossSignResult;
import cn.org.bjca.signet.coss.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.coss.component.core.enums.CertType;
import cn.org.bjca.signet.coss.component.core.enums.RegisterType;
import cn.org.bjca.signet.coss.component.core.enums.SetFingerOperType;
import cn.org.bjca.signet.coss.component.core.enums.SignWithPinType;
import cn.org.bjca.signet.coss.component.core.utils.ParamUtils;
import cn.org.bjca.signet.coss.enums.CossSetFingerType;
import cn.org.bjca.signet.coss.interfaces.CossGetCertCallBack;
import cn.org.bjca.signet.coss.interfaces.CossGetUserStateCallBack;
import cn.org.bjca.signet.coss.interfaces.CossReqCertCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSetFingerCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSignCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSignPinCallBack;

import java.util.HashMap;

/**
 * 底层api实现类
 */
public class SignetCossApiCore {

    /**
     * Private so that the only instance comes from getInstance.
     */
    private SignetCossApiCore() {

    }

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static SignetCossApiCore instance = null;

    /**
     * This flag guards all asynchronous calls. It is set on entry, and cleared either on a
     * validation failure below or when a TransResultFactory result is built. While it is true,
     * further asynchronous calls return without calling back. It is volatile, and the check and
     * set on entry is done under the class lock.
     */
    public static volatile boolean apiUsing = false;

    /**
     * Tests and sets apiUsing as one step. Being static synchronized, it locks the class object,
     * so two threads cannot both see false and both proceed. The places that reset the flag write
     * the volatile field directly, outside this lock.
     */
    private static synchronized boolean acquireApi() {
        if (apiUsing) {
            return false;
        }
        apiUsing = true;
        return true;
    }

    /**
     * The facade's getCossApiInstance overwrites this on every call, so the latest value replaces
     * any earlier one; servURL is handled the same way.
     */
    private String appId;

    private String servURL;

    /**
     * Locks the class monitor, the same one acquireApi uses.
     */
    public synchronized static SignetCossApiCore getInstance() {
        if (instance == null) {
            instance = new SignetCossApiCore();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServURL() {
        return servURL;
    }

    public void setServURL(String servURL) {
        this.servURL = servURL;
    }

    /**
     * 坐标注册同态
     *
     * @param context
     * @param userID
     * @param callback
     */
    public void cossReqCert(Context context, String userID, CossReqCertCallBack callback) {
        // This pattern is shared by every asynchronous method below. If the flag cannot be taken,
        // the call is dropped. Each failed check resets apiUsing before invoking the callback, so
        // the callback can itself start a new call without being rejected. A passing check leaves
        // the flag set when jump() is called; in the shown code only TransResultFactory clears it
        // after that.
        if (acquireApi()) {
            // Error code 0x12200001, whose message says parameters must not be empty, is the
            // shared answer for any missing argument in this class.
            if (ParamUtils.isEmpty(userID)) {
                CossReqCertResult reqCertResult = new CossReqCertResult();
                reqCertResult.setErrCode("0x12200001");
                reqCertResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossReqCert(reqCertResult);
                return;
            }
            // RegisterType.COORDINATE selects the coordinate registration flow; the task receives
            // this core instance, the context and the callback.
            new ReqCertTask(this, context, userID, RegisterType.COORDINATE, callback).jump();
        }

    }

    /**
     * 坐标注册异态
     *
     * @param context
     * @param userID
     * @param pin
     * @param callback
     */
    public void cossReqCertWithPin(Context context, String userID, String pin,
                                   CossReqCertCallBack callback) {
        if (acquireApi()) {
            CossReqCertResult reqCertResult = new CossReqCertResult();
            // The emptiness check runs before isValidPin, so an empty pin yields 0x12200001 rather
            // than 0x12100000.
            if (ParamUtils.isEmpty(userID) || ParamUtils.isEmpty(pin)) {
                reqCertResult.setErrCode("0x12200001");
                reqCertResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossReqCert(reqCertResult);
                return;
            }

            // 0x12100000 is the invalid-PIN answer. Its message describes the accepted form as 6
            // to 12 characters with no special characters, which is checked by
            // ParamUtils.isValidPin.
            if (!ParamUtils.isValidPin(pin)) {
                reqCertResult.setErrCode("0x12100000");
                reqCertResult.setErrMsg("参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
                apiUsing = false;
                callback.onCossReqCert(reqCertResult);
                return;
            }
            new ReqCertWithPinTask(this, context, userID, RegisterType.COORDINATE, pin, callback).jump();
        }
    }


    /**
     * 核身超时参与核身注册
     *
     * @param context
     * @param userID
     * @param pin
     * @param callback
     */
    public void cossReqCertWithPinCheckUserInfo(Context context, String userID, String pin,
                                                CossReqCertCallBack callback) {
        // Same checks and error codes as cossReqCertWithPin; only the task class and
        // RegisterType.COORDINATE_CHECK_INFO differ.
        if (acquireApi()) {
            CossReqCertResult reqCertResult = new CossReqCertResult();
            if (ParamUtils.isEmpty(userID) || ParamUtils.isEmpty(pin)) {
                reqCertResult.setErrCode("0x12200001");
                reqCertResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossReqCert(reqCertResult);
                return;
            }

            if (!ParamUtils.isValidPin(pin)) {
                reqCertResult.setErrCode("0x12100000");
                reqCertResult.setErrMsg("参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
                apiUsing = false;
                callback.onCossReqCert(reqCertResult);
                return;
            }
            new ReqCertWithPinCheckTask(this, context, userID, RegisterType.COORDINATE_CHECK_INFO, pin, callback).jump();
        }
    }

    /**
     * 扫码注册同态
     *
     * @param context
     * @param callback
     */
    public void cossQrReqCert(Context context, CossReqCertCallBack callback) {
        // No argument is checked here, so the flag is taken and the task is started with whatever
        // context and callback were passed.
        if (acquireApi()) {
            new cn.org.bjca.signet.coss.api.QrReqCertTask(this, context, callback).jump();
        }
    }

    /**
     * 扫码注册异态
     *
     * @param context
     * @param pin
     * @param callback
     */
    public void cossQrReqCertWithPin(Context context, String pin, CossReqCertCallBack callback) {
        if (acquireApi()) {
            CossReqCertResult reqCertResult = new CossReqCertResult();
            if (ParamUtils.isEmpty(pin)) {
                reqCertResult.setErrCode("0x12200001");
                reqCertResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossReqCert(reqCertResult);
                return;
            }

            if (!ParamUtils.isValidPin(pin)) {
                reqCertResult.setErrCode("0x12100000");
                reqCertResult.setErrMsg("参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
                apiUsing = false;
                callback.onCossReqCert(reqCertResult);
                return;
            }
            // Unlike cossReqCertWithPin, no userID is required, but the same COORDINATE register
            // type is passed.
            new cn.org.bjca.signet.coss.api.QrReqCertWithPinTask(this, context, RegisterType.COORDINATE, pin, callback).jump();
        }
    }

    /**
     * 坐标签名异态
     *
     * @param context
     * @param userID
     * @param data
     * @param callback
     */
    @SuppressWarnings("Duplicates")
    public void cossSign(Context context, String userID, String data, CossSignCallBack callback) {
        if (acquireApi()) {
            CossSignResult signResult = new CossSignResult();
            // Both userID and data must be non-empty. For example, userID "u1" with empty data is
            // rejected with 0x12200001 and no task is created.
            if (ParamUtils.isEmpty(userID) || ParamUtils.isEmpty(data)) {
                signResult.setErrCode("0x12200001");
                signResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossSign(signResult);
                return;
            }
            new cn.org.bjca.signet.coss.api.SignTask(this, context, userID, data, callback).jump();
        }
    }

    /**
     * 坐标签名口令
     *
     * @param context
     * @param userID
     * @param pin
     * @param callback
     */
    @SuppressWarnings("Duplicates")
    public void cossSignChallengePin(Context context, String userID, String pin, CossSignCallBack callback) {
        if (acquireApi()) {
            CossSignResult signResult = new CossSignResult();
            if (ParamUtils.isEmpty(userID)) {
                signResult.setErrCode("0x12200001");
                signResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossSign(signResult);
                return;
            }

            // The PIN is optional here. An empty or null pin skips validation and is passed to the
            // task unchanged, while a non-empty one must pass isValidPin.
            if (!ParamUtils.isEmpty(pin)) {
                if (!ParamUtils.isValidPin(pin)) {
                    signResult.setErrCode("0x12100000");
                    signResult.setErrMsg("参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
                    apiUsing = false;
                    callback.onCossSign(signResult);
                    return;
                }
            }

            // SignWithPinType.SIGN_CHALLENGE_PIN tags this flow for the task.
            new cn.org.bjca.signet.coss.api.SignChallengePinTask(this, context, userID, pin, SignWithPinType.SIGN_CHALLENGE_PIN, callback).jump();
        }

    }

    /**
     * 异态签名单PIN码
     *
     * @param context
     * @param userID
     * @param data
     * @param callback
     */
    @SuppressWarnings("Duplicates")
    public void cossSignBackPin(Context context, String userID, String data, CossSignPinCallBack callback) {
        if (acquireApi()) {
            CossSignPinResult signResult = new CossSignPinResult();
            // The result type here is CossSignPinResult, so errors go through onCossSignPin rather
            // than onCossSign.
            if (ParamUtils.isEmpty(userID) || ParamUtils.isEmpty(data)) {
                signResult.setErrCode("0x12200001");
                signResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossSignPin(signResult);
                return;
            }
            new cn.org.bjca.signet.coss.api.SignBackPinTask(this, context, userID, data, callback).jump();
        }

    }

    /**
     * 坐标签名单PIN码
     *
     * @param context
     * @param userID
     * @param data
     * @param pin
     * @param callback
     */
    @SuppressWarnings("Duplicates")
    public void cossSignWithPin(Context context, String userID, String data, String pin, CossSignPinCallBack callback) {
        if (acquireApi()) {
            CossSignPinResult signResult = new CossSignPinResult();
            // All three of userID, data and pin must be non-empty before the PIN format is
            // checked.
            if (ParamUtils.isEmpty(userID) || ParamUtils.isEmpty(data) || ParamUtils.isEmpty(pin)) {
                signResult.setErrCode("0x12200001");
                signResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossSignPin(signResult);
                return;
            }

            if (!ParamUtils.isValidPin(pin)) {
                signResult.setErrCode("0x12100000");
                signResult.setErrMsg("参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
                apiUsing = false;
                callback.onCossSignPin(signResult);
                return;
            }
            new cn.org.bjca.signet.coss.api.SignWithPinTask(this, context, userID, data, pin, callback).jump();

        }

    }

    /**
     * 扫码单PIN码
     *
     * @param context
     * @param userID
     * @param pin
     * @param callback
     */
    @SuppressWarnings("Duplicates")
    public void cossQrSignWithPin(Context context, String userID, String pin, final CossSignCallBack callback) {
        if (acquireApi()) {

            CossSignResult signResult = new CossSignResult();
            if (ParamUtils.isEmpty(userID) || ParamUtils.isEmpty(pin)) {
                signResult.setErrCode("0x12200001");
                signResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossSign(signResult);
                return;
            }

            if (!ParamUtils.isValidPin(pin)) {
                signResult.setErrCode("0x12100000");
                signResult.setErrMsg("参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
                apiUsing = false;
                callback.onCossSign(signResult);
                return;
            }
            // SignWithPinType.SIGN_QR_WITH_PIN distinguishes this flow from the challenge-PIN one,
            // which uses a different task class.
            new cn.org.bjca.signet.coss.api.QrSignWithPinTask(this, context, userID, pin, SignWithPinType.SIGN_QR_WITH_PIN, callback).jump();
        }

    }

    /**
     * 扫码生成PIN码
     *
     * @param context
     * @param userID
     * @param callback
     */
    @SuppressWarnings("Duplicates")
    public void cossQrSign(Context context, String userID, CossSignCallBack callback) {
        // Only userID is checked before QrSignTask is started.
        if (acquireApi()) {
            CossSignResult signResult = new CossSignResult();
            if (ParamUtils.isEmpty(userID)) {
                signResult.setErrCode("0x12200001");
                signResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onCossSign(signResult);
                return;
            }

            new QrSignTask(this, context, userID, callback).jump();
        }

    }


    /**
     * 获取注册状态
     *
     * @param context
     * @param userID
     * @param callback
     */
    public void cossGetUserState(Context context, String userID, CossGetUserStateCallBack callback) {
        if (acquireApi()) {
            CossGetUserStateResult userStateResult = new CossGetUserStateResult();
            if (ParamUtils.isEmpty(userID)) {
                userStateResult.setErrCode("0x12200001");
                userStateResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onGetUserState(userStateResult);
                return;
            }
            // The result of this lookup reaches the caller only through the callback the task
            // receives.
            new GetUserStateTask(this, context, userID, callback).jump();
        }


    }

    /**
     * 指纹按钮控制
     *
     * @param context
     * @param userID
     * @param operType
     * @param callback
     */
    public void cossSetFinger(Context context, String userID, CossSetFingerType operType, CossSetFingerCallBack callback) {
        if (acquireApi()) {
            CossResultBase baseResult = new CossResultBase();
            if (ParamUtils.isEmpty(userID)) {
                baseResult.setErrCode("0x12200001");
                baseResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onSetFinger(baseResult);
                return;
            }

            // Any operType other than ENABLE_FINGER, including null, maps to DISABLE_FINGER, so a
            // null type disables rather than failing.
            SetFingerOperType type =
                    operType == CossSetFingerType.ENABLE_FINGER ?
                            SetFingerOperType.ENABLE_FINGER : SetFingerOperType.DISABLE_FINGER;
            new SetFingerTask(this, context, userID, type, callback).jump();
        }


    }

    /**
     * 同步获取证书
     *
     * @param context
     * @param userID
     * @param certType
     * @return
     */
    public synchronized CossGetCertResult cossGetCert(Context context, String userID, CertType certType) {
        // Synchronized on the core instance and independent of apiUsing. Once userID and certType
        // are given, this always reports 0x00000000, even if every read fails. Callers must inspect the map.
        CossGetCertResult baseResult = new CossGetCertResult();
        // A missing userID or a null certType returns 0x12200001 without any cert map set.
        if (ParamUtils.isEmpty(userID) || certType == null) {
            baseResult.setErrCode("0x12200001");
            baseResult.setErrMsg("参数不能为空");

        } else {
            HashMap<CertType, String> certMap = new HashMap<>();
            if (certType == CertType.ALL_CERT) {
                // ALL_CERT expands to these four types, read in this order; the loop bound of 4
                // matches the array length.
                CertType[] typeArray = new CertType[]{
                        CertType.RSA_SIGN_CERT,
                        CertType.RSA_AUTH_CERT,
                        CertType.SM2_SIGN_CERT,
                        CertType.SM2_AUTH_CERT};

                for (int i = 0; i < 4; i++) {
                    try {
                        // Each read uses the userID and a key of "_" followed by the type's
                        // toString(). A read that throws is logged and its entry skipped, so if
                        // the SM2 signing read fails, the map holds three entries. A read that
                        // returns null is still stored under its type.
                        String cert = cn.org.bjca.signet.coss.component.core.storage.CertStorage.getInstance(context).getCert(userID, "_" + typeArray[i].toString());
                        certMap.put(typeArray[i], cert);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                try {
                    // certType is non-null here; a null certType is reported as a parameter error
                    // above.
                    String cert = cn.org.bjca.signet.coss.component.core.storage.CertStorage.getInstance(context).getCert(userID, "_" + certType.toString());
                    certMap.put(certType, cert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached after any storage failures above, so an empty map can come with this success
            // code.
            baseResult.setErrCode("0x00000000");
            baseResult.setErrMsg("成功");
            baseResult.setCertMap(certMap);
        }
        return baseResult;
    }

    /**
     * 异步获取证书
     */
    public void cossGetCert(Context context, String userID, CertType certType,
                                      CossGetCertCallBack callback) {

        // Unlike the synchronous overload, this one takes the busy flag and checks only userID;
        // certType is handed to GetCertTask as given.
        if (acquireApi()) {
            CossGetCertResult baseResult = new CossGetCertResult();
            if (ParamUtils.isEmpty(userID)) {
                baseResult.setErrCode("0x12200001");
                baseResult.setErrMsg("参数不能为空");
                apiUsing = false;
                callback.onGetCert(baseResult);
                return;
            }

            new GetCertTask(this, context, userID, certType, callback).jump();
        }

    }

    /**
     * 同步删除证书
     *
     * @param context
     * @param userID
     * @param certType
     * @return
     */
    public synchronized CossClearCertResult cossClearCert(Context context, String userID, CertType certType) {
        CossClearCertResult baseResult = new CossClearCertResult();
        // certType is not checked here; it goes to CertClearer.clear as given, including null.
        if (ParamUtils.isEmpty(userID)) {
            baseResult.setErrCode("0x12200001");
            baseResult.setErrMsg("参数不能为空");

        } else {


            // The clearer's error code and message are copied verbatim, so success or failure is
            // whatever CertClearer reports.
            SignetBaseResult signetBaseResult
                    = cn.org.bjca.signet.coss.component.core.activity.CertClearer.clear(context, userID, certType);


            baseResult.setErrCode(signetBaseResult.getErrCode());
            baseResult.setErrMsg(signetBaseResult.getErrMsg());


        }
        return baseResult;
    }

    /**
     * 同步获取注册用户列表
     *
     * @param context
     * @return
     */
    public synchronized CossGetUserListResult cossGetUserList(Context context) {
        CossGetUserListResult baseResult = new CossGetUserListResult();

        // Starts as an empty map so that a failed read still leaves an empty, non-null map in the
        // result.
        HashMap<String, String> userListMap = new HashMap<>();
        try {
            // If getUserList returns normally, its map replaces the empty one, whatever that map
            // holds.
            userListMap = cn.org.bjca.signet.coss.component.core.storage.CertStorage.getInstance(context).getUserList(context);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Success is reported whether or not the read above threw.
        baseResult.setErrCode("0x00000000");
        baseResult.setErrMsg("成功");
        baseResult.setUserListMap(userListMap);

        return baseResult;
    }

}

/*
 * Provides one shared object for certificate, user-list and signing operations. It checks caller
 * input before passing work to a task class or to the certificate store. clearCert, getCerts and
 * getUserList answer at once. clearCert goes through CertManager.deleteCerts, and the other two
 * read through CertStore. The other operations report only through a callback: each checks and
 * sets the static busy flag, and all but qrReqCert reject bad arguments by clearing busy and
 * calling the callback before returning. Otherwise each starts a task, passing this instance, the
 * context, its arguments and the callback. SignetFacade.init writes appId and appSecret, and any
 * holder of this instance, the tasks included, can read them through the getters.
 */
package app.card.tasks;

import android.content.Context;

import cn.org.bjca.signet.coss.component.core.activity.CertManager;
import app.card.callback.ActiveCallback;
import app.card.callback.CertCallback;
import app.card.callback.CertDetailCallback;
import app.card.callback.InfoCallback;
import app.card.callback.OperationCallback;
import app.sign.result.BasicResult;
import cn.org.bjca.signet.coss.component.core.enums.CertType;
import cn.org.bjca.signet.coss.component.core.enums.CoordinateMode;
import cn.org.bjca.signet.coss.component.core.enums.FingerprintSwitch;
import cn.org.bjca.signet.coss.component.core.enums.PinSignMode;
import app.auth.store.CertStore;
import app.pin.ui.HexUtil;
import app.card.model.CodeInfo;
import app.card.model.EmptyModel;
import app.card.model.KeyedParams;
import app.card.model.OperationResult;
import app.card.model.StringParams;
import app.card.model.TokenInfo;
import app.card.model.UrlInfo;
import app.card.model.UserCardInfo;

import java.util.HashMap;

public class SignetCore {

    /**
     * Created by the first getInstance call and reused after that. SignetFacade fetches it in its
     * static initializer, so even that first call returns this same object.
     */
    private static SignetCore instance;

    /**
     * Written through setAppId by every SignetFacade.init call and null until then.
     */
    private String appId;
    /**
     * Written through setAppSecret by every SignetFacade.init call and null until then.
     */
    private String appSecret;
    // set while an asynchronous operation runs; further calls are ignored
    public static boolean busy = false;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private SignetCore() {
    }

    /**
     * Synchronized on the class, so two threads making the first call together cannot each create
     * an instance.
     */
    public static synchronized SignetCore getInstance() {
        if (instance == null) {
            instance = new SignetCore();
        }

        return instance;
    }

    /**
     * When userid is blank, returns error code 0x12200001 with a fixed message and never reaches
     * CertManager. Otherwise it copies the error code and message of CertManager.deleteCerts for
     * that user and certType into a new EmptyModel. Like getCerts and getUserList, it is
     * synchronized on the singleton, so these three calls run one at a time.
     */
    public synchronized EmptyModel clearCert(
            Context context, String userid, CertType certType)
    {
        EmptyModel result = new EmptyModel();
        if(HexUtil.isBlank(userid)){
            result.setErrCode("0x12200001");
            result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
        }
        else{
            BasicResult basicResult = CertManager.deleteCerts(
                    context, userid, certType);
            result.setErrCode(basicResult.getErrCode());
            result.setErrMsg(basicResult.getErrMsg());
        }
        return result;
    }

    /**
     * Builds a map from certificate type to the stored certificate string for the user, checking
     * only that userid is not blank. ALL_CERT expands to the four RSA and SM2 sign and auth types,
     * and any other type is looked up alone. A lookup that throws is printed and its type is left
     * out of the map. The result still carries code 0x00000000, so callers must test whether a key
     * is present rather than trust the code.
     */
    public synchronized KeyedParams getCerts(
            Context context, String userid, CertType certType)
    {
        KeyedParams result = new KeyedParams();
        if(HexUtil.isBlank(userid)){
            result.setErrCode("0x12200001");
            result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
        }
        else{
            HashMap<CertType, String> certMap = new HashMap<>();
            if (certType == CertType.ALL_CERT) {
                CertType[] all = {
                        CertType.RSA_SIGN_CERT,
                        CertType.RSA_AUTH_CERT,
                        CertType.SM2_SIGN_CERT,
                        CertType.SM2_AUTH_CERT
                };

                // The loop does not stop at a failing type: each of the four lookups is tried on
                // its own, so a map can hold, for example, the two SM2 entries but neither RSA
                // one.
                for (CertType type : all) {
                    try {
                        // The store key pairs the userid with an underscore followed by the type's
                        // toString(), the same key form as the single-type branch below.
                        String cert = CertStore.getInstance(context).getCert(
                                userid, "_" + type.toString());
                        certMap.put(type, cert);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    String cert = CertStore.getInstance(context).getCert(
                            userid, "_" + certType.toString());
                    certMap.put(certType, cert);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            result.setErrCode("0x00000000");
            result.setErrMsg("\u6210\u529f");
            result.setKeyedValues(certMap);
        }
        return result;
    }

    /**
     * Takes no input, so there is nothing to validate. If CertStore.getUserMap throws, the error
     * is printed and the empty map created above is returned with code 0x00000000. An empty result
     * therefore looks the same whether there are no users or the read failed.
     */
    public synchronized StringParams getUserList(Context context) {
        StringParams result = new StringParams();

        HashMap<String, String> users = new HashMap<>();
        try {
            users = CertStore.getInstance(context).getUserMap(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.setErrCode("0x00000000");
        result.setErrMsg("\u6210\u529f");
        result.setAttributes(users);
        return result;
    }

    /**
     * Delivers its result only through callback. A blank userid is answered with 0x12200001 at
     * once, on the calling thread. Otherwise InfoResultTask is started with this instance, the
     * context, the userid and the callback.
     */
    public void getUserState(Context context, String userid, InfoCallback callback) {
        // While busy is set, the call returns without ever invoking callback, so a caller waiting
        // for it gets nothing. Every asynchronous method below opens with this same guard.
        if (busy == false) {
            busy = true;
            TokenInfo result = new TokenInfo();
            if (HexUtil.isBlank(userid)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                // Clearing busy before the callback runs lets the callback start another operation
                // straight away instead of being silently ignored.
                busy = false;
                callback.onResult(result);

            } else {

                // On this path the method leaves busy set when it returns; nothing in this method
                // clears it.
                new InfoResultTask(this, context, userid, callback).execute();

            }
        }
    }
    /**
     * Has no input to check, so it starts CardTaskBasic as soon as busy is free, and busy stays
     * set on return.
     */
    public void qrReqCert(Context context, ActiveCallback callback) {
        if (busy == false) {
            busy = true;
            new CardTaskBasic(this, context, callback).execute();
        }
    }

    /**
     * Checks the PIN in two stages: a blank value gets 0x12200001, and a value that fails
     * HexUtil.isValidCode gets 0x12100000. The blank check comes first, so isValidCode never sees
     * a blank PIN. Only a PIN that passes both starts CardTaskOrdered.
     */
    public void qrReqCertWithPin(Context context, String newPass, ActiveCallback callback)
    {
        if (busy == false) {
            busy = true;
            CodeInfo result = new CodeInfo();
            if (HexUtil.isBlank(newPass)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {
                if (!HexUtil.isValidCode(newPass)){

                    result.setErrCode("0x12100000");
                    result.setErrMsg("\u53c2\u6570\u5f02\u5e38 : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    busy = false;
                    callback.onResult(result);

                }
                else {

                    // ActivationRequest's 1004 form ignores the mode and sends the PIN given.
                    new CardTaskOrdered(this
                            , context
                            , CoordinateMode.COORDINATE,
                            newPass,
                            callback).execute();

                }
            }
        }
    }

    /**
     * Only rejects a blank password. Unlike signQrWithPin it does not call isValidCode, so any
     * non-blank value reaches CertDetailTask.
     */
    public void qrSign(Context context, String password, CertCallback callback) {
        if (busy == false) {
            busy = true;
            UserCardInfo result = new UserCardInfo();
            if (HexUtil.isBlank(password)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {

                new CertDetailTask(this, context, password, callback).execute();

            }
        }
    }

    /**
     * userid and password must both be non-blank, or the result is 0x12200001. The password must
     * then pass isValidCode, or the result is 0x12100000. Only then does CertResultTask start,
     * with PinSignMode.SIGN_QR_WITH_PIN.
     */
    public void signQrWithPin(Context context,
                              String userid,
                              String password,
                              CertCallback callback)
    {
        if (busy == false) {
            busy = true;
            UserCardInfo result = new UserCardInfo();
            if (HexUtil.isBlank(userid)
                    || HexUtil.isBlank(password)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {
                if (!HexUtil.isValidCode(password)){

                    result.setErrCode("0x12100000");
                    result.setErrMsg("\u53c2\u6570\u5f02\u5e38 : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    busy = false;
                    callback.onResult(result);

                }
                else {
                    new CertResultTask(this,
                            context,
                            userid,
                            password,
                            PinSignMode.SIGN_QR_WITH_PIN,
                            callback).execute();

                }
            }
        }
    }

    /**
     * Only a blank password is rejected; here the CodeInfo is built inside that branch. Any
     * non-blank password goes to CardResultTask with CoordinateMode.COORDINATE without an
     * isValidCode check.
     */
    public void reqCert(Context context, String password, ActiveCallback callback) {
        if (busy == false) {
            busy = true;
            if (HexUtil.isBlank(password)) {
                CodeInfo result = new CodeInfo();

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {

                new CardResultTask(this, context, password, CoordinateMode.COORDINATE, callback).execute();

            }
        }
    }

    /**
     * Applies the same two-stage check as signQrWithPin, with userid and password both required
     * and the password then passed through isValidCode.
     */
    public void reqCertWithPin(Context context,
                               String userid,
                               String password,
                               ActiveCallback callback) {

        if (busy == false) {
            busy = true;
            CodeInfo result = new CodeInfo();
            if (HexUtil.isBlank(userid)
                    || HexUtil.isBlank(password)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {
                if (!HexUtil.isValidCode(password)){

                    result.setErrCode("0x12100000");
                    result.setErrMsg("\u53c2\u6570\u5f02\u5e38 : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    busy = false;
                    callback.onResult(result);

                }
                else {
                    // Note the argument order: userid, then the mode, then the PIN.
                    new CardTaskLabeled(this,
                            context,
                            userid,
                            CoordinateMode.COORDINATE,
                            password,
                            callback).execute();

                }
            }
        }
    }

    /**
     * Validation is identical to reqCertWithPin, including the 0x12200001 and 0x12100000 codes;
     * only the task class and the mode differ.
     */
    public void reqCertWithPinCheckUserInfo(Context context,
                                            String userid,
                                            String password,
                                            ActiveCallback callback)
    {
        if (busy == false) {
            busy = true;
            CodeInfo result = new CodeInfo();
            if (HexUtil.isBlank(userid)
                    || HexUtil.isBlank(password)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {
                if (!HexUtil.isValidCode(password)){

                    result.setErrCode("0x12100000");
                    result.setErrMsg("\u53c2\u6570\u5f02\u5e38 : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    busy = false;
                    callback.onResult(result);

                }
                else {
                    // Uses COORDINATE_CHECK_INFO, where reqCertWithPin uses COORDINATE.
                    new CardTaskTagged(this,
                            context,
                            userid,
                            CoordinateMode.COORDINATE_CHECK_INFO,
                            password,
                            callback).execute();

                }
            }
        }
    }

    /**
     * Only rejects a blank password. The action itself is never rejected, because the next step
     * normalizes it.
     */
    public void switchFingerprint(Context context,
                                  String password,
                                  FingerprintSwitch fingerAction,
                                  final OperationCallback callback)
    {
        if (busy == false) {
            busy = true;
            OperationResult result = new OperationResult();
            if(HexUtil.isBlank(password)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {

                // ENABLE_FINGER stays as it is, and any other value, null included, becomes
                // DISABLE_FINGER. SealResultTask therefore only ever receives one of these two.
                FingerprintSwitch fingerprintSwitch =
                        fingerAction == FingerprintSwitch.ENABLE_FINGER
                                ? FingerprintSwitch.ENABLE_FINGER
                                : FingerprintSwitch.DISABLE_FINGER;

                new SealResultTask(this,
                        context,
                        password,
                        fingerprintSwitch,
                        callback).execute();

            }
        }
    }
    /**
     * password and bitmap must both be non-blank, and there is no isValidCode check. When called
     * through SignetFacade.sign, they hold that method's userid and certtag.
     */
    public void sign(Context context,
                     String password,
                     String bitmap,
                     CertCallback callback)
    {
        if (busy == false) {
            busy = true;
            UserCardInfo result = new UserCardInfo();
            if (HexUtil.isBlank(password) || HexUtil.isBlank(bitmap)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {

                new CertTaskBasic(this,
                        context,
                        password,
                        bitmap,
                        callback).execute();

            }
        }
    }

    /**
     * Uses the same checks as sign, but answers with a UrlInfo through a CertDetailCallback and
     * hands the work to SealTaskBasic.
     */
    public void signBackPin(Context context,
                            String password,
                            String bitmap,
                            CertDetailCallback callback)
    {
        if (busy == false) {
            busy = true;
            UrlInfo result = new UrlInfo();
            if (HexUtil.isBlank(password)
                    || HexUtil.isBlank(bitmap)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {
                new SealTaskBasic(this, context, password, bitmap, callback).execute();
            }
        }
    }

    public void signChallengePin(Context context,
                                 String db,
                                 String credit,
                                 CertCallback callback)
    {
        if (busy == false) {
            busy = true;
            UserCardInfo result = new UserCardInfo();
            // db is the only required argument, so a blank db is the only case that gets
            // 0x12200001.
            if (HexUtil.isBlank(db)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {
                // the PIN is optional here, but must be valid when given
                if(!(HexUtil.isBlank(credit)||HexUtil.isValidCode(credit))) {

                    result.setErrCode("0x12100000");
                    result.setErrMsg("\u53c2\u6570\u5f02\u5e38 : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    busy = false;
                    callback.onResult(result);

                }
                else {
                    // A blank credit skips isValidCode and reaches the task as given, together
                    // with PinSignMode.SIGN_CHALLENGE_PIN.
                    new CertTaskWithParams(this,
                            context,
                            db,
                            credit,
                            PinSignMode.SIGN_CHALLENGE_PIN,
                            callback).execute();

                }
            }
        }
    }
    /**
     * userid, certtag and pin must all be non-blank, or the result is 0x12200001.
     */
    public void signWithPin(Context context,
                            String userid,
                            String certtag,
                            String pin,
                            CertDetailCallback callback)
    {
        if (busy == false) {
            busy = true;
            UrlInfo result = new UrlInfo();
            if (HexUtil.isBlank(userid)
                    || HexUtil.isBlank(certtag)
                    || HexUtil.isBlank(pin)) {

                result.setErrCode("0x12200001");
                result.setErrMsg("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                busy = false;
                callback.onResult(result);

            } else {
                // The PIN must pass isValidCode.
                if (!HexUtil.isValidCode(pin)){

                    result.setErrCode("0x12100000");
                    result.setErrMsg("\u53c2\u6570\u5f02\u5e38 : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    busy = false;
                    callback.onResult(result);

                }
                else {
                    // Unlike the other asynchronous methods here, this task is launched with
                    // start() instead of execute().
                    new SealTaskWithTag(this,
                            context,
                            userid,
                            certtag,
                            pin,
                            callback).start();

                }
            }
        }
    }

    /**
     * Returns null until SignetFacade.init or setAppId has run.
     */
    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Each call overwrites the value for every holder of the singleton.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

}

/*
 * Gives callers a second singleton that they obtain through init, which also stores the app id and
 * secret on the shared SignetCore. Each instance method forwards its arguments by position to the
 * SignetCore method of the same name and returns its result. Validation, the busy guard and
 * callback delivery all take place in SignetCore. Some parameter names here differ from the
 * core's, so the position of an argument, not its name, decides how it is treated.
 */
package app.card.tasks;

import android.content.Context;

import app.card.callback.ActiveCallback;
import app.card.callback.CertCallback;
import app.card.callback.CertDetailCallback;
import app.card.callback.InfoCallback;
import app.card.callback.OperationCallback;
import cn.org.bjca.signet.coss.component.core.enums.CertType;
import app.card.model.EmptyModel;
import app.card.model.KeyedParams;
import app.card.model.StringParams;
import cn.org.bjca.signet.coss.component.core.enums.FingerprintSwitch;

public class SignetFacade {

    private static SignetFacade instance;
    /**
     * Resolved when this class is initialized, so it is the same object that
     * SignetCore.getInstance returns anywhere else.
     */
    private static SignetCore core = SignetCore.getInstance();

    private SignetFacade() {
    }

    /**
     * Creates the facade only once, but sets appid and appsecret on every call, so a later init
     * replaces the credentials for every holder of the facade or the core.
     */
    public static synchronized SignetFacade init(String appid, String appsecret)
    {
        if (instance == null) {
            instance = new SignetFacade();
        }
        core.setAppId(appid);
        core.setAppSecret(appsecret);
        return instance;
    }

    public EmptyModel clearCert(
            Context context, String userid, CertType certType) {
        return core.clearCert(context, userid, certType);
    }
    public KeyedParams getCerts(Context context, String userid, CertType certType) {
        return core.getCerts(context, userid, certType);
    }
    public StringParams getUserList(Context context) {
        return core.getUserList(context);
    }
    public void getUserState(Context context, String userid, InfoCallback callback) {
        core.getUserState(context, userid, callback);
    }
    public void qrReqCert(Context context, ActiveCallback callback) {
        core.qrReqCert(context, callback);
    }
    public void qrReqCertWithPin(Context context, String newPass, ActiveCallback callback) {
        core.qrReqCertWithPin(context, newPass, callback);
    }
    public void qrSign(Context context, String password, CertCallback callback) {
        core.qrSign(context, password, callback);
    }
    /**
     * message becomes the core's userid, which must be non-blank; password must then pass
     * isValidCode.
     */
    public void signQrWithPin(Context context, String message, String password, CertCallback callback) {
        core.signQrWithPin(context, message, password, callback);
    }
    public void reqCert(Context context, String password, ActiveCallback callback) {
        core.reqCert(context, password, callback);
    }
    /**
     * password fills the core's userid slot, and newPass fills its password slot, the one checked
     * with isValidCode.
     */
    public void reqCertWithPin(Context context, String password, String newPass, ActiveCallback callback) {
        core.reqCertWithPin(context, password, newPass, callback);
    }
    public void reqCertWithPinCheckUserInfo(Context context, String userid, String password, ActiveCallback callback) {
        core.reqCertWithPinCheckUserInfo(context, userid, password, callback);
    }
    public void switchFingerprint(Context context, String password, FingerprintSwitch fingerAction, OperationCallback callback) {
        core.switchFingerprint(context, password, fingerAction, callback);
    }
    /**
     * userid and certtag become the core's password and bitmap, and both must be non-blank.
     */
    public void sign(Context context, String userid, String certtag, CertCallback callback) {
        core.sign(context, userid, certtag, callback);
    }
    public void signBackPin(Context context, String password, String bitmap, CertDetailCallback callback) {
        core.signBackPin(context, password, bitmap, callback);
    }
    /**
     * message becomes the core's required db, and password becomes its optional credit, which is
     * checked only when not blank.
     */
    public void signChallengePin(Context context, String message, String password, CertCallback callback) {
        core.signChallengePin(context, message, password, callback);
    }
    public void signWithPin(Context context, String userid, String certtag, String pin, CertDetailCallback callback) {
        core.signWithPin(context, userid, certtag, pin, callback);
    }

}

/*
 * Builds the Bundle for certificate activation requests started through ActivityRequest.launch.
 * When the activity finishes, it turns the shared SessionStore values into an ActivateResult. Each
 * constructor picks a request code from the CoordinateMode and stores only the fields that code
 * uses. buildExtras writes keys according to that code, and onFinish reads the error code, message
 * and mssp id back before it clears the session and calls onResult.
 */
package app.sign.request;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.enums.CoordinateMode;
import app.sign.result.ActivateResult;
import app.ui.intent.SessionStore;
import app.ui.intent.SignSession;

/**
 * 激活证书的请求参数
 * */
public abstract class ActivationRequest extends ActivityRequest{

    private String activeCode;// 激活码或者二维码
    private String msspId;     // 上一次激活的msspId
    private String anonymousId;
    private String anonymousAuthCode;// 匿名激活使用的authCode
    private String pin;

    /**
     * This is a field, so every buildExtras call writes into the same Bundle and keys from an
     * earlier call stay in it.
     */
    private Bundle extras = new Bundle();

    private int requestCode;

    public ActivationRequest(Context context) {
        super(context);
        this.requestCode = Integer.parseInt("1003");
    }

    public ActivationRequest(Context context, String activeCode, CoordinateMode coordinateMode) {
        super(context);
        // Modes other than COORDINATE and OFFLINE leave the request code at 0 and store nothing.
        // In OFFLINE mode the passed string is kept as the mssp id, not as the active code.
        if(coordinateMode == CoordinateMode.COORDINATE){
            this.activeCode = activeCode;
            this.requestCode = Integer.parseInt("1005");
        }
        if(coordinateMode == CoordinateMode.OFFLINE){
            this.msspId = activeCode;
            this.requestCode = Integer.parseInt("1050");
        }
    }

    public ActivationRequest(Context context, String activeCode, CoordinateMode coordinateMode, String pin) {
        super(context);
        this.activeCode = activeCode;
        this.pin = pin;

        // The active code and pin are stored for any mode, but only COORDINATE and
        // COORDINATE_CHECK_INFO choose a code; any other mode leaves it at 0.
        if(coordinateMode == CoordinateMode.COORDINATE){
            this.requestCode = Integer.parseInt("2201");
        }
        if(coordinateMode == CoordinateMode.COORDINATE_CHECK_INFO){
            this.requestCode = Integer.parseInt("2203");
        }
    }

    public ActivationRequest(Context context, CoordinateMode coordinateMode, String pin) {
        super(context);
        this.requestCode = Integer.parseInt("1004");
        this.pin = pin;
    }

    @Override
    public final Bundle buildExtras() {
        extras.putInt("BUNDLE_KEY_REQ_CODE", this.requestCode);

        if(this.requestCode == Integer.parseInt("2201") || this.requestCode == Integer.parseInt("2203")){
            extras.putString("BUNDLE_KEY_ACTIVE_CODE", this.activeCode);
            extras.putString("BUNDLE_KEY_GEN_CERT_PIN", this.pin);
        }
        if(this.requestCode == Integer.parseInt("1004")){
            extras.putString("BUNDLE_KEY_GEN_CERT_PIN", this.pin);
        }
        // This chain is separate from the two checks above, so its last branch runs for every code
        // except 1005 and 1020. Requests with 2201, 2203 or 1004 therefore also carry the mssp id
        // key.
        if(this.requestCode == Integer.parseInt("1005")){
            extras.putString("BUNDLE_KEY_ACTIVE_CODE", this.activeCode);
        }else if(this.requestCode == Integer.parseInt("1020")){
            extras.putString("BUNDLE_KEY_ANONYMOUS_ID", this.anonymousId);
            extras.putString("BUNDLE_KEY_ANONYMOUS_AUTHCODE", this.anonymousAuthCode);
        }else{
            extras.putString("BUNDLE_KEY_MSSP_ID", this.msspId);
        }

        return extras;
    }

    @Override
    public final void onFinish(){
        SignSession.getInstance();

        ActivateResult activateResponse = new ActivateResult();

        // String.valueOf turns a missing entry into the text "null" rather than a null field.
        activateResponse.setErrCode(String.valueOf(SessionStore.sessionData.get("ERR_CODE")));
        activateResponse.setErrMsg(String.valueOf(SessionStore.sessionData.get("ERR_MSG")));
        activateResponse.setMsspId(String.valueOf(SessionStore.sessionData.get("USER_MSSPID")));

        // The session is cleared before onResult, so the callback must read the ActivateResult,
        // not SessionStore.sessionData.
        SessionStore.clearSession();
        onResult(activateResponse);
    }

    public abstract void onResult(ActivateResult activateResponse);

}

/*
 * Defines the callback used to start user registration and receive its outcome. Each constructor
 * picks a request code (1003, 1004, 1005, 1020, 1050, 2201 or 2203) and stores only the values
 * that mode needs. getBundle then writes the code and the matching values under fixed keys. When
 * the result arrives, onSignetResult reads the shared RegisterResultStore, clears it and passes a
 * RegisterResult to the subclass's onRegisterResult.
 */
package cn.org.bjca.signet.coss.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.coss.component.core.store.RegisterResultStore;
import cn.org.bjca.signet.coss.component.core.enums.RegisterType;

/**
 * 注册接口回调
 */
public abstract class RegisterCallBack extends SignetBaseCallBack {

    private String activeCode;
    private String userPin;
    private String msspID;
    private String userId;
    private String userAuthCode;

    /**
     * One Bundle instance is kept for the object's life, so each getBundle call overwrites keys in
     * the same map instead of building a new one.
     */
    private Bundle bundle = new Bundle();
    private int requestCode;

    public RegisterCallBack(Context context) {
        super(context);
        requestCode = 1003;
    }

    @Deprecated
    public RegisterCallBack(Context context, String activeCode) {
        super(context);
        this.activeCode = activeCode;
        requestCode = 1005;
    }

    @Deprecated
    public RegisterCallBack(String msspID, Context context) {
        super(context);
        this.msspID = msspID;
        requestCode = 1050;
    }

    public RegisterCallBack(Context context, RegisterType operType, String userPin) {
        super(context);
        this.userPin = userPin;
        requestCode = 1004;
    }

    /**
     * COORDINATE keeps the code as the active code with request 1005, and OFFLINE keeps it as the
     * MSSP ID with request 1050; for any other type requestCode stays 0 and neither field is set.
     */
    public RegisterCallBack(Context context, String activeCode, RegisterType registerType) {
        super(context);
        if (registerType == RegisterType.COORDINATE) {
            this.activeCode = activeCode;
            requestCode = 1005;
        }
        if (registerType == RegisterType.OFFLINE) {
            this.msspID = activeCode;
            requestCode = 1050;
        }
    }

    @Deprecated
    public RegisterCallBack(Context context, String userAuthCode, String userId) {
        super(context);
        requestCode = 1020;
        this.userAuthCode = userAuthCode;
        this.userId = userId;
    }

    /**
     * Both the active code and the PIN are stored whatever the type, but only COORDINATE (2201)
     * and COORDINATE_CHECK_INFO (2203) set a request code; any other type leaves it 0.
     */
    public RegisterCallBack(Context context, String activeCode, RegisterType registerType, String userPin) {
        super(context);
        this.activeCode = activeCode;
        this.userPin = userPin;
        if (registerType == RegisterType.COORDINATE) {
            this.requestCode = 2201;
            return;
        }

        if (registerType == RegisterType.COORDINATE_CHECK_INFO)
            this.requestCode = 2203;

    }

    @Override
    public final Bundle getBundle() {
        // The request code is written first on every call, so it tells the receiver which of the
        // keys below to read.
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        if (requestCode == 2201 || requestCode == 2203) {
            bundle.putString("BUNDLE_KEY_ACTIVE_CODE", activeCode);
            bundle.putString("BUNDLE_KEY_GEN_CERT_PIN", userPin);
        }
        if (requestCode == 1004) {
            bundle.putString("BUNDLE_KEY_GEN_CERT_PIN", userPin);
        }
        // This else branch covers every code other than 1005 and 1020, so 1003, 1004, 2201 and
        // 2203 also carry the MSSP ID key, which holds null when no constructor set msspID.
        if (requestCode == 1005) {

            bundle.putString("BUNDLE_KEY_ACTIVE_CODE", activeCode);
        } else if (requestCode == 1020) {

            bundle.putString("BUNDLE_KEY_ANONYMOUS_ID", userId);
            bundle.putString("BUNDLE_KEY_ANONYMOUS_AUTHCODE", userAuthCode);
        } else {
            bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        }
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        // The store is loaded before it is read and cleared before the subclass callback runs, so
        // the subclass sees a fresh result and the store is empty again.
        RegisterResultStore.load();
        RegisterResult registerResult = new RegisterResult();
        // String.valueOf turns a missing entry into the text "null", not a Java null; for example,
        // an absent ERR_CODE gives the error code "null".
        String errCode = String.valueOf(RegisterResultStore.data.get("ERR_CODE"));
        registerResult.setErrCode(errCode);
        String errMessage = String.valueOf(RegisterResultStore.data.get("ERR_MSG"));
        registerResult.setErrMsg(errMessage);
        String userMSSPID = String.valueOf(RegisterResultStore.data.get("USER_MSSPID"));
        registerResult.setMsspID(userMSSPID);
        RegisterResultStore.clear();
        this.onRegisterResult(registerResult);
    }

    public abstract void onRegisterResult(RegisterResult registerResult);
}

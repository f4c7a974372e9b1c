/*
 * Defines the callback for one sign job identified by an MSSP ID and a job ID. The constructor
 * fixes request code 1078, and getBundle sends the ID, the job ID and that code. The result comes
 * from the SignDataPinResultStore singleton and is passed to onSignDataPinResult.
 */
package cn.org.bjca.signet.coss.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.coss.component.core.store.SignDataPinResultStore;

/**
 * COSS 签名接口回调
 */

public abstract class SignDataBackPinCallBack extends SignetBaseCallBack {

    /**
     * Keeps its own reference to the context besides passing it to the base constructor.
     */
    private Context context;
    private String msspID;
    private String signJobId;
    private int requestCode;
    private String pin;

    public SignDataBackPinCallBack(Context context, String msspId, String signJobId) {
        super(context);
        this.context = context;
        this.msspID = msspId;
        this.signJobId = signJobId;
        this.requestCode = 1078;
    }

    /**
     * Unlike the other callbacks here, getBundle and onSignetResult are not final, so a subclass
     * can replace what is sent or how the result is delivered.
     */
    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        bundle.putString("BUNDLE_KEY_SIGN_ID", signJobId);
        // The PIN key is written only when the request code is 1079.
        if (requestCode == 1079) {
            bundle.putString("BUNDLE_KEY_PIN", pin);
        }
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        return bundle;
    }

    @Override
    public void onSignetResult() {
        onSignDataPinResult(SignDataPinResultStore.getInstance().getResult());
    }


    public abstract void onSignDataPinResult(SignDataPinResult result);
}

/*
 * Defines a callback for signing a job with a PIN that does not extend SignetBaseCallBack. jump
 * starts a new thread running a SignDataWithPinTask and hands it this object, whose
 * package-visible fields carry the MSSP ID, job ID, PIN and context.
 */
package cn.org.bjca.signet.coss.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.coss.component.core.bean.results.SignDataPinResult;

/**
 * COSS 签名接口回调
 */

public abstract class SignDataWithPinCallBack {


    String msspID;
    String signJobId;
    String pin;
    Context context;

    /**
     * Private, so every instance has to supply all four values through the public constructor.
     */
    private SignDataWithPinCallBack() {

    }

    public SignDataWithPinCallBack(Context context, String msspID, String signJobId, String pin) {

        this.context = context;
        this.msspID = msspID;
        this.signJobId = signJobId;
        this.pin = pin;

    }

    public void jump() {
        // Returns at once; the task's work runs on the new thread.
        new Thread(new SignDataWithPinTask(this)).start();
    }

    public abstract void onSignDataPinResult(SignDataPinResult result);
}

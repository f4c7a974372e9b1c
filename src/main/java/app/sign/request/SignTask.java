/*
 * Holds the context, mssp id, data and pin for one signing run and starts SignRunnable on a new
 * thread. The fields are package-private so the runnable reads them directly.
 */
package app.sign.request;

import android.content.Context;

import app.sign.result.CertRequest;

/**
 * 在后台线程中完成登录与签名，结果通过onResult返回
 */
public abstract class SignTask {

    Context context;
    String msspId;
    String signData;
    String pin;

    public SignTask(Context context, String msspId, String signData, String pin) {
        this.context = context;
        this.msspId = msspId;
        this.signData = signData;
        this.pin = pin;
    }

    public void start() {
        // Each call starts another thread, and parallel runs share the static SessionStore maps.
        new Thread(new SignRunnable(this)).start();
    }

    public abstract void onResult(CertRequest result);


}

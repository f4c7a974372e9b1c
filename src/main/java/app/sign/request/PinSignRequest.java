/*
 * Sends an mssp id and a scanned sign id to the shared activity for pin-based scan login or
 * authorisation, then passes the CertRequest built by ResultSession to onResult. The only
 * constructor sets request code 1078.
 */
package app.sign.request;

import android.content.Context;
import android.os.Bundle;

import app.sign.result.CertRequest;
import app.ui.intent.ResultSession;

/**
 * pin逻辑扫码登录，扫码授权请求参数
 * */
public abstract class PinSignRequest extends ActivityRequest{

    private int requestCode;
    private String msspId;
    private String signId;// 扫码的二维码
    private String pin;

    public PinSignRequest(Context context, String msspId, String signId) {
        super(context);
        this.msspId = msspId;
        this.signId = signId;
        this.requestCode = Integer.parseInt("1078");
    }

    @Override
    public Bundle buildExtras() {
        Bundle extras = new Bundle();
        extras.putString("BUNDLE_KEY_MSSP_ID", this.msspId);
        extras.putString("BUNDLE_KEY_SIGN_ID", this.signId);

        // The pin key is written only for code 1079, so with 1078 the Bundle holds just the mssp
        // id, sign id and code.
        if(this.requestCode == Integer.parseInt("1079")){
            extras.putString("BUNDLE_KEY_PIN", this.pin);
        }

        extras.putInt("BUNDLE_KEY_REQ_CODE", this.requestCode);
        return extras;
    }

    /**
     * This method is not final, so a subclass may replace how the result is gathered.
     */
    @Override
    public void onFinish(){
        CertRequest certRequest = ResultSession.getInstance().buildResult();
        onResult(certRequest);
    }

    public abstract void onResult(CertRequest certRequest);
}

/*
 * Asks the shared activity to switch fingerprint authentication on or off for an mssp id. The
 * outcome comes back as a BasicResult built by SessionStore.buildErrorResult and is passed to
 * onResult.
 */
package app.sign.request;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.enums.FingerprintSwitch;
import app.sign.result.BasicResult;
import app.ui.intent.SessionStore;

/**
 * 指纹开关请求参数
 * */
public abstract class FingerprintRequest extends ActivityRequest{

    private String msspId;    // 上一次激活的msspId
    private FingerprintSwitch authMode;   // authMode，是否开启指纹

    public FingerprintRequest(Context context, String msspId, FingerprintSwitch authMode) {
        super(context);
        this.msspId = msspId;
        this.authMode = authMode;
    }

    @Override
    public final Bundle buildExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_MSSP_ID", this.msspId);
        // Only ENABLE_FINGER gives 1031; any other value, null included, gives 1032.
        bundle.putInt("BUNDLE_KEY_REQ_CODE", this.authMode == FingerprintSwitch.ENABLE_FINGER ?
                Integer.parseInt("1031")   // 开启指纹请求
                : Integer.parseInt("1032"));   // 关闭指纹请求

        return bundle;
    }

    @Override
    public final void onFinish(){
        BasicResult basicResult = SessionStore.buildErrorResult();
        onResult(basicResult);
    }

    public abstract void onResult(BasicResult basicResult);

}

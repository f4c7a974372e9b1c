/*
 * Defines the callback that enables or disables fingerprint use for one MSSP ID. getBundle sends
 * the ID and a request code chosen from the operation type, and onSignetResult passes the shared
 * common result straight to onSetFingerResult.
 */
package cn.org.bjca.signet.coss.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.coss.component.core.store.CommonResultStore;
import cn.org.bjca.signet.coss.component.core.enums.SetFingerOperType;

public abstract class SetFingerCallBack extends SignetBaseCallBack {

    private SetFingerOperType operType;

    private String msspID;


    /**
     * Private, so every instance has to come through the constructor that takes an MSSP ID and an
     * operation type.
     */
    private SetFingerCallBack(Context context) {
        super(context);
    }

    public SetFingerCallBack(Context context, String msspID, SetFingerOperType operType) {
        super(context);
        this.msspID = msspID;
        this.operType = operType;
    }


    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        // ENABLE_FINGER maps to 1031; any other value, including null, maps to 1032.
        bundle.putInt("BUNDLE_KEY_REQ_CODE", operType == SetFingerOperType.ENABLE_FINGER ?
                1031 : 1032);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        this.onSetFingerResult(CommonResultStore.getResult());
    }


    public abstract void onSetFingerResult(SignetBaseResult commonResult);
}

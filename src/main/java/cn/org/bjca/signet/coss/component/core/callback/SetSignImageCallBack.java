/*
 * Defines the callback for setting a user's signature image. The constructor fixes the request
 * code from the image type, and getBundle sends it together with the MSSP ID. When the result
 * arrives, onSignetResult loads SignImageResultStore, copies the error code, message and image
 * into a SignImageResult, clears the store and hands the result to onSetSignImageResult.
 */
package cn.org.bjca.signet.coss.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.coss.component.core.store.SignImageResultStore;
import cn.org.bjca.signet.coss.component.core.enums.SetSignImgType;

/**
 * COSS 设置签名图像回调
 */

public abstract class SetSignImageCallBack extends SignetBaseCallBack {

    private String msspID;
    private int requestCode;

    public SetSignImageCallBack(Context context, String msspID, SetSignImgType setSignImgType) {
        super(context);
        this.msspID = msspID;
        // SET_HANDWRITING selects request 1010; every other type, including null, selects 1013.
        this.requestCode = setSignImgType == SetSignImgType.SET_HANDWRITING ?
                1010 : 1013;
    }

    @Override
    public final Bundle getBundle() {
        // A new Bundle is built on each call, so repeated calls share no state.
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        // Loading comes before the reads, and clearing comes before the subclass callback, so the
        // store holds no leftover data once onSetSignImageResult runs.
        SignImageResultStore.load();
        SignImageResult signImageResult = new SignImageResult();
        String errCode = String.valueOf(SignImageResultStore.data.get("ERR_CODE"));
        signImageResult.setErrCode(errCode);
        String errMsg = String.valueOf(SignImageResultStore.data.get("ERR_MSG"));
        signImageResult.setErrMsg(errMsg);
        // A missing image entry becomes the text "null" through String.valueOf and is stored as
        // the image source.
        String signImage = String.valueOf(SignImageResultStore.data.get("USER_SIGN_IMAGE"));
        signImageResult.setSignImageSrc(signImage);
        SignImageResultStore.clear();
        this.onSetSignImageResult(signImageResult);
    }

    public abstract void onSetSignImageResult(SignImageResult signImageResult);

}

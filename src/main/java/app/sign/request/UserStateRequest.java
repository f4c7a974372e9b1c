/*
 * Asks the shared activity for the user state of an mssp id with request code 1080. When it
 * finishes, the error code, message and USER_STATE_CODE are copied from SessionStore.sessionData
 * into a UserInfoRequest. The session is then cleared and the result passed to onResult.
 */
package app.sign.request;

import android.content.Context;
import android.os.Bundle;

import app.sign.result.UserInfoRequest;
import app.ui.intent.CertSession;
import app.ui.intent.SessionStore;

/**
 * 获取用户状态的请求参数
 * */
public abstract class UserStateRequest extends ActivityRequest{

    private String msspId;     // 上一次激活的msspId

    public UserStateRequest(Context context, String msspId) {
        super(context);
        this.msspId = msspId;
    }

    @Override
    public Bundle buildExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspId);
        bundle.putInt("BUNDLE_KEY_REQ_CODE", Integer.parseInt("1080"));

        return bundle;
    }

    @Override
    public void onFinish(){
        CertSession.getInstance();

        UserInfoRequest userStateResponse = new UserInfoRequest();

        userStateResponse.setErrCode(String.valueOf(SessionStore.sessionData.get("ERR_CODE")));
        userStateResponse.setErrMsg(String.valueOf(SessionStore.sessionData.get("ERR_MSG")));
        // String.valueOf turns a missing entry into the text "null".
        userStateResponse.setUserState(String.valueOf(SessionStore.sessionData.get("USER_STATE_CODE")));

        SessionStore.clearSession();
        onResult(userStateResponse);
    }

    public abstract void onResult(UserInfoRequest userStateResponse);

}

/*
 * Holds the transaction state in three static maps shared by every subclass instance, so tasks and
 * sessions exchange data through fixed string keys.
 */
package app.ui.intent;

import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;

import app.sign.result.BasicResult;
import app.pin.ui.AuthPopups;

import java.util.HashMap;
import java.util.Map;

/**
 * 存放流程中的的状态，会贯穿整个交易流程
 */

public class SessionStore {
    public static volatile Map<String, String> tempStore = new HashMap<String, String>();
    public static volatile Map<String, Object> sessionData = new HashMap<String, Object>();
    public static volatile Map<String, String> userInfo = new HashMap<String, String>();

    /**
     * Reads ERR_CODE and ERR_MSG before clearing, since clearSession empties sessionData.
     */
    public static final BasicResult buildErrorResult() {
        BasicResult basicResult = new BasicResult();
        String errosCode = String.valueOf(sessionData.get("ERR_CODE"));
        String errMsg = String.valueOf(sessionData.get("ERR_MSG"));
        basicResult.setErrCode(errosCode);
        basicResult.setErrMsg(errMsg);
        clearSession();
        return basicResult;
    }

    /*
     * 清除session存放的数据
     */
    public static final void clearSession() {

        //重置外部回调接口
        SignetCossApiActivity.callback = null;
        SignetCossApiActivity.workerThread = null;
        // userInfo is not cleared here; only tempStore and sessionData are emptied, along with the
        // activity callback, the worker thread and any open popups.
        tempStore.clear();
        sessionData.clear();
        AuthPopups.dismissKeyboard();
        AuthPopups.dismissConfirmPopup();
        AuthPopups.dismissInfoPopup();
    }
}

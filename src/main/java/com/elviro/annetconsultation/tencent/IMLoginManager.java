/*
 * Logs the user into the IM service in two stages. login stores the current user id, clearing
 * cached patient and hospital data if a different user was stored before, then requests a
 * signature over Volley. The response fields are written into IMConfig, and the SDK is then
 * initialized and logged in with them. logout2 first releases the message handlers, the app state
 * and the user-info state, then logs out through TIMManager and reports the result by log or
 * toast.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.tencent.im.IMInitializer;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IMLoginManager {
    private static IMLoginManager _instance;

    /**
     * Called before the SDK logout, so local state is dropped whether or not that logout succeeds.
     */
    private void clearSessions() {
        TencentMessageHandler.getInstance().release();
        ConsultMessageSender.getInstance().releaseInstance();
        AppManager.getInstance().clearAll();
        UserInfoManager.getInstance().clear();
    }
    private static void clearPatientCache() {
        SharedPreferences appPreferences = CCPApplication.getInstance()
                .getSharedPreferences("patientBean", Context.MODE_PRIVATE);
        appPreferences.edit().remove("patientBean").apply();
    }

    public static IMLoginManager getInstance() {
        if (IMLoginManager._instance == null) {
            IMLoginManager._instance = new IMLoginManager();
        }
        return IMLoginManager._instance;
    }

    private static void initSdk() {
        // The init must run before login2, and both read the IMConfig values that were just set
        // from the response.
        IMInitializer.init(CCPApplication.getInstance(), IMConfig.SDKAPPID, Integer.parseInt(IMConfig.ACCOUNTTYPE));
        // This fully qualified name points to the IMLoginManager in the im package, which is a
        // different class from this one.
        com.elviro.annetconsultation.tencent.im.IMLoginManager.login2(UserSession.getUserId(), IMConfig.USERSIG);
    }

    private static void saveUserId(String userId) {
        SharedPreferences sp = CCPApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 获取了上次登陆的
        String existUserId = sp.getString("userId", "");
        // Caches are cleared only when a previous id exists and differs. A first login (nothing
        // stored) or the same user keeps them; stored "a" followed by new "b" clears both.
        if (!CommonUtil.isBlank(existUserId) && !existUserId.equals(userId)) {
            clearPatientCache();
            HospitalCache.clear();
        }
        editor.putString("userId", userId);
        editor.apply();
    }

    public void logout2() {
        final IMLoginManager self = this;
        self.clearSessions();
        // The callbacks only log or toast, because local state was already cleared above.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                LogUtils.logMessage("登出失败！");
                LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess() {
                ToastUtils.showToast("登出成功！");
            }
        });
    }

    public void login() {
        // store the user id, clearing cached data when the user changed
        saveUserId(UserSession.getUserId());
        final IMLoginManager self = this;
        String url = "https://server.example/im/getSignature/" + UserSession.getUserId() + "/10000";
        // The response runs asynchronously, so login returns before IMConfig is filled.
        VolleyRequestManager.getInstance().getJson(url, response -> {
            try {
                JSONObject jsonDataObj = response.getJSONObject("data");
                String accountType = jsonDataObj.getString("accountType");
                String sdkAppId = jsonDataObj.getString("sdkAppId");
                String userSig = jsonDataObj.getString("userSig");
                // All four getString calls come before any assignment, so a missing key leaves
                // IMConfig unchanged and the SDK is not initialized.
                String privateMapKey = jsonDataObj.getString("privateMapKey");
                IMConfig.ACCOUNTTYPE = accountType;
                IMConfig.SDKAPPID = CommonUtil.parseIntSafe(sdkAppId);
                IMConfig.PRIVATEMAPKEY = privateMapKey;
                IMConfig.USERSIG = userSig;

                self.initSdk();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> LogUtils.logMessage("IM signature request failed: " + error.getMessage()));
    }
}

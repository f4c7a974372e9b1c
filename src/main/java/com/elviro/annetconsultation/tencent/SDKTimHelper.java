/*
 * Brings the current user onto Tencent IM and back off. init first records the user id in the
 * "user_info" preferences, clearing cached patient data when the account has changed, then POSTs
 * for a signature. On success the response fields are copied into IMConstants, and initTLS
 * initializes the SDK and logs in with that user id and signature. Any request or parse error only
 * logs and shows a toast. TimLogout clears the chat helper and both database managers before
 * asking the SDK to log out.
 */
package com.elviro.annetconsultation.tencent;

import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tencent.im.IMInitializer;
import com.elviro.annetconsultation.tencent.im.IMLoginManager;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKTimHelper {
    private static SDKTimHelper helper;


    /**
     * 服务器获取参数数据初始化
     */
    public void init() {

        // Done before the request, so a previous account's patient data is cleared even when the
        // signature request later fails.
        updateUserInfoSP(CacheUser.getUserId());


        String url = "https://im-service.example/im/getSignature/" + CacheUser.getUserId() + "/10000";
        // All four keys must be present in the data object; a missing one throws JSONException,
        // and the user sees the login-failure toast with no SDK init.
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            try {
                JSONObject data = response.getJSONObject("data");
                String accountType = data.getString("accountType");
                String sdkAppId = data.getString("sdkAppId");
                String userSig = data.getString("userSig");
                String privateMapKey = data.getString("privateMapKey");

                // These assignments must come before initTLS, which reads ACCOUNT_TYPE, SDK_APPID
                // and UserSig from IMConstants.
                IMConstants.ACCOUNT_TYPE = accountType;
                IMConstants.SDK_APPID = StringUtil.StringToInt(sdkAppId);
                IMConstants.PowerKey = privateMapKey;
                IMConstants.UserSig = userSig;
                // initTLS parses ACCOUNT_TYPE with Integer.parseInt, so a non-numeric accountType
                // throws NumberFormatException, which the JSONException catch here does not
                // handle.
                initTLS();
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.info("IM签名数据解析失败：" + e.getMessage());
                ToastUtil.showMessage("IM登录失败！");
            }
        }, error -> {
            LogUtil.info("IM签名请求失败：" + error.getMessage());
            ToastUtil.showMessage("IM登录失败！");
        });
    }

    /**
     * Example: stored "a" and new "b" clears patient data; an empty stored id on first run, or a
     * stored id equal to the new one, clears nothing. The new id is written in every case,
     * asynchronously through apply.
     */
    private static void updateUserInfoSP(String identify) {
        SharedPreferences sp = CCPApplication.getInstance().getSharedPreferences("user_info", 0);
        SharedPreferences.Editor editor = sp.edit();
        String preUserId = sp.getString("userId", "");
        if (!StringUtil.StringisEmpty(preUserId) && !preUserId.equals(identify)) {
            //更换用户，清除病患基本信息
            clearCurrentPatientSPInfo();
            CachePatientData.clearData();
        }
        editor.putString("userId", identify);
        editor.apply();
    }

    private static void clearCurrentPatientSPInfo() {
        SharedPreferences sp = CCPApplication.getInstance().getSharedPreferences("patientBean", 0);
        sp.edit().remove("patientBean").apply();
    }

    public static SDKTimHelper getInstance() {
        if (helper == null) {
            helper = new SDKTimHelper();
        }
        return helper;
    }


    /**
     * 启动登录流程
     */
    private static void initTLS() {
        //系统初始化
        IMInitializer.init(CCPApplication.getInstance(), IMConstants.SDK_APPID,
                Integer.parseInt(IMConstants.ACCOUNT_TYPE));

        //直播登录
        IMLoginManager.login2(CacheUser.getUserId(), IMConstants.UserSig);

    }

    /**
     * Local chat and database state is cleared before the server call, so it is gone whether or
     * not logout succeeds; onError only logs the code and description.
     */
    public void TimLogout() {
        cleanData();
        TIMManager.getInstance().logout(new TIMCallBack() {
            //登出操作
            @Override
            public void onError(int code, String desc) {
                LogUtil.info("登出失败！");
                LogUtil.info("错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess() {//登出成功
                ToastUtil.showMessage("登出成功！");
            }
        });
    }

    private void cleanData() {
        IMChattingHelper.getInstance().clear();
        SQLManager.getInstance().clear();
        SQLManagerAccount.getInstance().clear();
    }
}

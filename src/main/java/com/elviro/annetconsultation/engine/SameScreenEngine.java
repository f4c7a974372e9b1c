/*
 * Fetches the same-screen service settings for a version code from the version endpoint and hands
 * the parsed ScreenServiceInfoBean to the caller through ResponseCallBack. The single instance is
 * created when the class loads and is reached through getInstance(); the class holds no other
 * state.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ScreenServiceInfoBean;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 同屏相关engine
 */
public class SameScreenEngine {
    private static final SameScreenEngine instance = new SameScreenEngine();

    private SameScreenEngine() {
    }

    public static SameScreenEngine getInstance() {
        return instance;
    }

    /**
     * 获取同屏相关信息
     * @param versionCode           版本号
     * @param callBack              回调
     */

    public void getScreenInfo(String versionCode ,ResponseCallBack callBack) {
        // The version code is the last path segment; for example, 12 gives
        // <base>/version/getScreen/12.
        String url = GlobalParams.getLastVersionUrl() + "/version/getScreen/" + versionCode;
        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject user_info) -> {
            // The log entry is tagged with ConsultationEngine's class, not this one.
            LogUtil.info(ConsultationEngine.class, user_info.toString());
            // Here the type token names ScreenServiceInfoBean, so Gson builds the data field as
            // that bean directly.
            Type jsonType = new TypeToken<ResponseMessage<ScreenServiceInfoBean>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(user_info, jsonType);
            if ( responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage()) ) {
                // The instanceof check guards the cast. A missing or null data field fails it and
                // sends a fixed error text to failCallBack instead of throwing.
                if (responseMessage.getData() instanceof ScreenServiceInfoBean) {
                    ScreenServiceInfoBean obj = (ScreenServiceInfoBean) responseMessage.getData();
                    callBack.successCallBack(obj);
                } else {
                    callBack.failCallBack("responseMessage.getData() instanceof ScreenServiceInfoBean 对象转换失败！");
                }
            } else {
                callBack.failCallBack( responseMessage.getMessage() );
            }
        }, error -> callBack.failCallBack(error.getMessage()));
    }


}

/*
 * Saves a drawn gesture password on the server for the cached user and reports the outcome to the
 * view. The user id, phone, joined gesture and a local timestamp are posted as a map. The reply is
 * parsed into a ResponseMessage, which picks the success or failure callback.
 */
package com.elviro.annetconsultation.activity.creategesturepassword;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CreateGesturePasswordPresenter extends BasePresenterImpl<CreateGesturePasswordContract.View>
    implements CreateGesturePasswordContract.Presenter {

    public void submitGesturePassword(List<Integer> resultList) {

        String phone = CacheUser.getPhone();
        String userID = CacheUser.getUserId();
        // Joins the list in order with no separator, so [1, 5, 9] becomes "159".
        String gesture = StringUtils.join(resultList.toArray(), "");
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createTime uses the device's default time zone and a 24-hour pattern.
        String createTime =sDateFormat.format(new    Date());
        final String urlStr = GlobalParams.getLastVersionUrl() + "/users/gesture/save";
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", userID);
        mHashMap.put("phone", phone);
        mHashMap.put("gesture", gesture);
        mHashMap.put("createTime", createTime);

        // Both callbacks run after the request completes, so each one null-checks mView.
        VolleyHelper.getInstance().getRequestByPOST(urlStr, response -> {
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response,
                jsonType);
            // Only code OK together with message success counts as saved; the view then gets the
            // same joined string that was sent.
            if (responseMessage.getCode().equals("OK") &&
                "success".equals(responseMessage.getMessage())) {

                if (null != mView) {
                    mView.submitGesturePasswordSuccess(gesture);
                }
            } else {
                if (null != mView) {
                    // A server-side rejection passes the server's own code and message through.
                    mView.submitGesturePasswordFail(responseMessage.getCode(), responseMessage.getMessage());
                }
            }
        }, error -> {
            LogUtil.info(CreateGesturePasswordPresenter.class, error);
            if (null != mView) {
                // Transport failures carry no server code, so an empty string goes with the
                // error's message.
                mView.submitGesturePasswordFail("",error.getMessage());
            }
        }, mHashMap);
    }
}

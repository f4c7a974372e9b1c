/*
 * Fetches the cached user's gesture password from the server and reports the result to the
 * attached view. The request goes through the shared Volley helper, and each view call is guarded
 * by a null check on mView.
 */
package com.elviro.annetconsultation.activity.gesturepassword;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GesturePasswordPresenter extends BasePresenterImpl<GesturePasswordContract.View> implements GesturePasswordContract.Presenter {
    public void getGesturePassword() {
        String userID = CacheUser.getUserId();
        // With no cached user id, no request is sent and the view is never called back.
        if (userID == null) {
            return;
        }
        String url = GlobalParams.getLastVersionUrl() + "/users/gesture/" + userID;
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            // the response carries the gesture password, so it is not logged
            LogUtil.info("gesture password response received");
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // Success needs both the code "OK" and the message "success"; any other pair goes to
            // getGesturePasswordFail with the server's own code and message.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                if (mView != null) {
                    List<Integer> password = new ArrayList<>();
                    String passwordStr = null;
                    try {
                        passwordStr = response.getJSONObject("data").getString("gesture");
                        if (passwordStr == null)
                            return;
                        // Each character becomes its digit value by subtracting '0', so a gesture
                        // of "2580" yields the list [2, 5, 8, 0].
                        for (int i = 0; i < passwordStr.length(); i++) {
                            password.add(passwordStr.charAt(i) - '0');
                        }
                    } catch (JSONException e) {
                        // After a JSONException the success callback still fires, with the digits
                        // collected so far and possibly a null string.
                        e.printStackTrace();
                    }
                    if(mView != null)
                    mView.getGesturePasswordSuccess(password, passwordStr);
                }
            } else {
                if (mView != null) {
                    mView.getGesturePasswordFail(responseMessage.getCode(),responseMessage.getMessage());
                }
            }
        }, error -> {
            LogUtil.info(error);
            // Transport errors carry no server code, so an empty string is passed as the code.
            if(mView != null )
            mView.getGesturePasswordFail("",error.getMessage());
        });
    }


}

/*
 * Serves MyWalletView by posting the session user id to the balance endpoint and parsing the JSON
 * reply into a ResponseMessage that wraps a BalancesBean. A reply whose code is OK goes to
 * showBalance, and any other reply sends its message to showToast. Network failures are only
 * logged, so the view gets no callback for them. It also loads the avatar into a given image view,
 * and every call into the view is guarded because the view field may be null when a reply arrives.
 */
package com.elviro.annetconsultation.activity.mywallet;

import android.widget.ImageView;

import com.elviro.annetconsultation.bean.BalancesBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyWalletPresenter extends BasePresenterImpl<MyWalletView> {
    /**
     * Runs on the Volley success callback and logs the raw JSON under the activity's class tag.
     */
    private void handleResponse (JSONObject response) {
        LogUtils.logWithTag(MyWalletActivity.class, response.toString());
        // The anonymous TypeToken subclass keeps the full generic type, so the parser can build
        // the nested BalancesBean; a plain class literal would lose the type argument.
        TypeToken<ResponseMessage<BalancesBean>> type =
                new TypeToken<ResponseMessage<BalancesBean>>() {};
        ResponseMessage<BalancesBean> responseMessage = JsonUtils.parseJson(response, type.getType());
        String code = responseMessage.getCode();
        // Only the exact code "OK" counts as success; any other code surfaces the server's message
        // as a toast.
        if (code.equals("OK")) {
            BalancesBean listBean = responseMessage.getData();
            if (view != null) {
                view.showBalance(listBean);
            }

        } else {
              if (view != null) {
                  view.showToast(responseMessage.getMessage());
              }
        }
    }

    public void requestBalances () {

        // The request body holds just the userId taken from UserSession.
        String url = ServerUrls.getAppUrl() + "/users/checkBalances";
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserSession.getUserId());
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> handleResponse(response), new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError requestError) {
                // Errors are logged but not passed to the view, so the balance stays unchanged.
                LogUtils.handleVolleyErrorFor(MyWalletPresenter.class, requestError);
            }
        }, map);
    }

    public void loadFaceImage (String url, ImageView iv_user_face) {
        // A null image view is logged and skipped before any loading starts.
        if (iv_user_face == null) {
            LogUtils.logWithTag(MyWalletPresenter.class, "iv_user_face == null");
            return;
        }
        // A blank URL leaves the image view untouched; otherwise the image loads with
        // annet_chat_male as the placeholder.
        if (!CommonUtil.isBlank(url)) {
            UiUtils.loadImageWithPlaceholder(url, iv_user_face, R.drawable.annet_chat_male);
        }
    }
}

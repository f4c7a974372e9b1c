/*
 * Validates a bank card entry and, if it passes, posts it as a JSON body with the current user id
 * to the app server's /users/addBankCard endpoint. A validation failure is toasted directly and
 * sends nothing. The reply is parsed into a ResponseMessage and counts as success only when code
 * is "OK" and message is "success". Any other reply, and any network error, reaches the view's
 * showError, and each view call is skipped while the view is null.
 */
package com.elviro.annetconsultation.activity.addbankcard;

import com.elviro.annetconsultation.activity.mywallet.MyWalletActivity;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 添加银行卡的Presenter
 */
public class AddBankCardPresenter extends BasePresenterImpl<AddBankCardView> {
    /**
     * 添加银行卡
     *
     * @param cardNumber 银行卡号
     * @param orgName    银行名称
     * @param cardOwner  卡主
     */
    public void addBankCard(String cardNumber, String orgName, String cardOwner) {
        if (validateInput(cardNumber, orgName, cardOwner)) {
            //加载数据
            String url = ServerUrls.getAppUrl() + "/users/addBankCard";
            HashMap<String, String> bodyMap = new HashMap<>();
            bodyMap.put("userId", UserSession.getUserId());
            bodyMap.put("cardNumber", cardNumber);
            // cardType is sent as the fixed string "1" on every request; the screen passes only
            // number, bank name and owner.
            bodyMap.put("cardType", "1");
            bodyMap.put("cardOrg", orgName);
            bodyMap.put("cardOwner", cardOwner);
            // Both callbacks check view for null because the reply can arrive after the screen has
            // closed.
            VolleyRequestManager.getInstance().postJsonWithBody(url, this::handleAddResponse,
                    error -> {
                        LogUtils.handleVolleyErrorFor(AddBankCardPresenter.class, error);
                        if (view != null) view.showError("添加银行卡失败，请检查网络后重试");
                    }, bodyMap);
        }
    }

    /**
     * 验证输入是否合法
     */
    private boolean validateInput(String cardNumber, String orgName, String cardOwner) {
        // Checks run in order of owner, bank name, then number, and stop at the first failure, so
        // only one toast shows.
        if (CommonUtil.isBlank(cardOwner)) {
            ToastUtils.show("持卡人姓名不能为空");
            return false;
        } else if (CommonUtil.isBlank(orgName)) {
            ToastUtils.show("银行名称不能为空");
            return false;
        } else if (CommonUtil.isBlank(cardNumber)) {
            ToastUtils.show("银行卡号不能为空");
            return false;
        } else if (cardNumber.length() < 16 || cardNumber.length() > 19) {
            ToastUtils.show("银行卡号位数错误，请输入正确的银行卡号");
            return false;
        }
        return true;
    }

    /**
     * 处理添加银行的返回数据
     */
    private void handleAddResponse(JSONObject response) {
        LogUtils.logWithTag(MyWalletActivity.class, response.toString());
        ResponseMessage<Object> responseMessage = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            if (view != null) view.onAddCardSuccess();
        } else {
            if (view != null) view.showError(responseMessage.getMessage());
        }
    }
}

/*
 * Drives the bank card screen through the attached view. loadCards posts the user id to the card
 * list endpoint and passes the parsed cards to updateCards. showDeleteDialog asks for
 * confirmation; on OK, deleteCard posts the user id and the chosen card's number, and the view
 * then drops that row by position. Each callback checks the inherited view field for null before
 * using it. Failures reach showLoadError or showDeleteError with the server message or a network
 * error string, except that a failed list load is only logged.
 */
package com.elviro.annetconsultation.activity.mybankcard;

import android.content.DialogInterface;

import com.elviro.annetconsultation.activity.mywallet.MyWalletActivity;
import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BankCardPresenter extends BasePresenterImpl<MyBankCardView> {

    /**
     * Reads the card number before the request is sent. The position is captured unchanged in the
     * success lambda, so handleDeleteResponse removes whichever row held that index when the
     * dialog was confirmed.
     */
    private void deleteCard(final List<BankCardBean> cards, final int position) {
        BankCardBean bankCardBean = cards.get(position);
        final String urlQuery = ServerUrls.getAppUrl() + "/users/deleteBankCard";
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", UserSession.getUserId());
        paramsMap.put("cardNumber", bankCardBean.getCardNumber());
        VolleyRequestManager.getInstance().postJsonWithBody(
                urlQuery,
                response -> handleDeleteResponse(position, response),
                error -> {
                    // A transport failure is logged, and the view gets the generic net_error
                    // string instead of a server message.
                    LogUtils.handleVolleyErrorFor(BankCardPresenter.class, error);
                    if (view != null) view.showDeleteError(CommonUtil.getStringRes(R.string.net_error));
                }, paramsMap);
    }

    private void handleDeleteResponse(int position, JSONObject response) {
        LogUtils.logWithTag(MyWalletActivity.class, response.toString());
        ResponseMessage<Object> message = JsonUtils.parseResponse(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        // A delete counts as done only when the code is "OK" and the message is exactly "success".
        // Any other pair sends the server's own message to the view as the error text.
        if (message.getCode().equals("OK") && "success".equals(message.getMessage())) {
            if (view != null) {
                view.removeCard(position);
            }
        } else {
            if (view != null) {
                view.showDeleteError(message.getMessage());
            }
        }
    }

    /**
     * Nothing is sent until the positive button is tapped. That button dismisses the dialog, then
     * deletes with the list and position given here. The negative button only dismisses.
     */
    public void showDeleteDialog(final MyBankCardActivity activity, final List<BankCardBean> cards, final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCard(cards, position);
            }
        });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.delete_bank_card_title));
        builder.setMessage(CommonUtil.getStringRes(R.string.delete_bank_card_text));
        builder.create().show();
    }

    /**
     * Unlike deleteCard, a failed request here is only logged and the view is never told, so the
     * list keeps whatever it showed before.
     */
    public void loadCards() {
        final String urlQuery = ServerUrls.getAppUrl() + "/users/getBankCards";
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", UserSession.getUserId());
        VolleyRequestManager.getInstance().postJsonWithBody(
                urlQuery,
                response -> handleCardsResponse(response),
                error -> LogUtils.handleVolleyErrorFor(BankCardPresenter.class, error), paramsMap);

    }

    private void handleCardsResponse(JSONObject response) {
        LogUtils.logWithTag(MyWalletActivity.class, response.toString());
        ResponseMessage<List<BankCardBean>> message = JsonUtils.parseResponse(response, new TypeToken<ResponseMessage<List<BankCardBean>>>() {
        }.getType());
        // Here the code "OK" alone is enough, with no message check. The data list goes to
        // updateCards as received.
        if (message.getCode().equals("OK")) {
            List<BankCardBean> bankCardResponse = message.getData();
            if (view != null) {
                view.updateCards(bankCardResponse);
            }
        } else {
            if (view != null) {
                view.showLoadError(message.getMessage());
            }
        }
    }
}

/*
 * Loads the cached user's bank cards, and deletes a card after the user confirms in a dialog,
 * reporting each result through the view callbacks. Both requests POST the cached user id to an
 * endpoint under the versioned base URL through the shared Volley helper, then parse the reply
 * with Gson into a ResponseMessage. confirmDeleteCard is the entry point for deletion, and only
 * its OK button reaches the private deleteCard. Every callback checks that the view is still
 * present before delivering a result.
 */
package com.elviro.annetconsultation.activity.mybankcard;

import android.content.DialogInterface;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.mywallet.MyWalletActivity;
import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.view.CustomDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class MyBankCardPresenter extends BasePresenterImpl<MyBankCardContract.View> implements MyBankCardContract.Presenter {
    /**
     * Posts the current user id. An "OK" code delivers the card list to the view, and any other
     * code delivers the server message. Network errors are logged and also delivered to the view
     * as a failure.
     */
    public void getBankCardList() {
        String url = GlobalParams.getLastVersionUrl() + "/users/getBankCards";
        final HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", CacheUser.getUserId());
        VolleyHelper.getInstance().getRequestByPOST(url, (response) -> {
            LogUtil.info(MyWalletActivity.class, response.toString());
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
            // BankCardBean objects in the data list; the unchecked cast below relies on it.
            Type jsonType = new TypeToken<ResponseMessage<List<BankCardBean>>>() {
            }.getType();
            ResponseMessage rm = (ResponseMessage) JsonUtil.GsonFromJson(response, jsonType);
            if (rm.getCode().equals("OK")) {
                List<BankCardBean> cardList = (List<BankCardBean>) rm.getData();
                // The reply arrives asynchronously, so the view may be gone by then, and the check
                // drops the result instead of calling it.
                if (mView != null) {
                    mView.getCardListSuccess(cardList);
                }
            } else {
                if (mView != null) {
                    mView.getCardListFailed(rm.getMessage());
                }
            }
        }, error -> {
            LogUtil.info(MyBankCardPresenter.class, error);
            if (mView != null) {
                mView.getCardListFailed(String.valueOf(error));
            }
        }, mHashMap);
    }

    /**
     * Only the OK button leads to deletion. The list and index are read when it is pressed, so the
     * card removed is whatever sits at that position at that moment.
     */
    public void confirmDeleteCard(MyBankCardActivity context, List<BankCardBean> mList, int position) {
        CustomDialog.Builder myDialog = new CustomDialog.Builder(context);
        myDialog.setContentView(R.layout.view_base_dialog);
        myDialog.setPositiveButton(StringUtil.getResourcesStr(R.string.annet_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteCard(mList, position);
                    }
                });
        myDialog.setNegativeButton(StringUtil.getResourcesStr(R.string.annet_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        myDialog.setTitle(StringUtil.getResourcesStr(R.string.delete_bank_card_title));
        myDialog.setMessage(StringUtil.getResourcesStr(R.string.delete_bank_card_text));
        myDialog.createBaseDialog().show();
    }

    /**
     * The position must be a valid index into data, or get throws before any request is sent. The
     * server identifies the card by its number, not by its index.
     */
    private void deleteCard(List<BankCardBean> data, int position) {
        BankCardBean bankCardBean = data.get(position);
        String url = GlobalParams.getLastVersionUrl() + "/users/deleteBankCard";
        final HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", CacheUser.getUserId());
        mHashMap.put("cardNumber", bankCardBean.getCardNumber());
        VolleyHelper.getInstance().getRequestByPOST(url, (response) -> {
            LogUtil.info(MyWalletActivity.class, response.toString());
            // Data is typed as Object because only the code and message decide the outcome.
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage rm = (ResponseMessage) JsonUtil.GsonFromJson(response, jsonType);
            // Success needs both the "OK" code and the exact message "success". For example, code
            // OK with message "failed" calls deleteCardFailed("failed"), and a null message also
            // counts as failure.
            if (rm.getCode().equals("OK") && "success".equals(rm.getMessage())) {
                if (mView != null) {
                    // The index goes back instead of the card, so the view can find that row in
                    // its own list.
                    mView.deleteCardSuccess(position);
                }
            } else {
                if (mView != null) {
                    mView.deleteCardFailed(rm.getMessage());
                }
            }
        }, error -> {
            LogUtil.info(MyBankCardPresenter.class, error);
            if (mView != null) {
                mView.deleteCardFailed(String.valueOf(error));
            }
        }, mHashMap);
    }
}

/*
 * Lists remote rounds for the patient held in HospitalCache. It reloads from the server on every
 * onResume, so a round added in AddRemoteRoundsActivity shows on return. deleteRemoteRound asks
 * for confirmation, then sendDelete posts the round id and the user id. On an OK reply the round
 * is removed locally and the caller's callback hears success; otherwise it hears the failure text.
 */
package com.elviro.annetconsultation.activity.remoterounds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.adapter.RemoteRoundAdapter;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 远程查房记录：列出当前病人的远程查房（文字、语音、图片、签名），“+”写一次查房，长按删除自己写的一条
 */
public class RemoteRoundsActivity extends MVPBaseActivity<RemoteRoundsContract.View, RemoteRoundsPresenter>
        implements RemoteRoundsContract.View {

    /**
     * The adapter shows this list, so every change is followed by notifyDataSetChanged and an
     * empty-view update.
     */
    private final List<RemoteRoundBean> rounds = new ArrayList<>();
    private RemoteRoundAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_rounds);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightText.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.annet_chat_add);
        rightButton.setOnClickListener(v -> startActivity(new Intent(this, AddRemoteRoundsActivity.class)));
        UiUtils.setTextSafe(titleView, getString(R.string.remote_rounds_title));
        emptyView = findViewById(R.id.ll_no_context);
        ListView listView = findViewById(R.id.lv_remote_rounds);
        adapter = new RemoteRoundAdapter(this, rounds, R.layout.item_remote_round);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRemoteRounds();
    }

    /**
     * 当前病人的全部远程查房，新的在前
     */
    private void loadRemoteRounds() {
        // Org code and patient number are read from HospitalCache at call time, so the request
        // follows whichever patient is current then.
        String url = ServerUrls.getAppUrl() + "/remoteRound/getRemoteRound/" + HospitalCache.getOrgCode()
                + "/" + HospitalCache.getPatientSno();
        // A network error only shows a toast and leaves the current list as it is.
        VolleyRequestManager.getInstance().getJson(url, this::onRoundsLoaded, error -> {
            LogUtils.handleVolleyError(error);
            ToastUtils.show(getString(R.string.remote_rounds_load_fail));
        });
    }

    private void onRoundsLoaded(JSONObject response) {
        ResponseMessage<List<RemoteRoundBean>> message = JsonUtils.fromJson(response,
                new TypeToken<ResponseMessage<List<RemoteRoundBean>>>() {
                }.getType());
        // The list is cleared before the reply is checked, so an answer without an OK code or
        // without data empties the list and shows the empty view.
        rounds.clear();
        if (message != null && "OK".equals(message.getCode()) && message.getData() != null) {
            rounds.addAll(message.getData());
        } else {
            // With a parsed reply, the server's own message is shown; the generic text is used
            // only when parsing gave null.
            ToastUtils.show(message == null ? getString(R.string.remote_rounds_load_fail) : message.getMessage());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rounds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 确认后删除一次查房；只能删除自己写的
     */
    public void deleteRemoteRound(RemoteRoundBean bean, ResponseCallBack callBack) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(R.layout.view_base_dialog);
        builder.setTitle(getString(R.string.annet_prompt));
        builder.setMessage(getString(R.string.remote_rounds_delete_confirm));
        builder.setNegativeButton(getString(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        // Only the positive button sends the delete; cancel just closes the dialog.
        builder.setPositiveButton(getString(R.string.annet_ok), (dialog, which) -> {
            dialog.dismiss();
            sendDelete(bean, callBack);
        });
        builder.createBaseDialog().show();
    }

    private void sendDelete(RemoteRoundBean bean, ResponseCallBack callBack) {
        String url = ServerUrls.getAppUrl() + "/remoteRound/deleteRemoteRound";
        HashMap<String, Object> params = new HashMap<>();
        // The request body carries only the round id and the current user id.
        params.put("remoteRoundId", bean.getRemoteRoundId());
        params.put("userId", UserSession.getUserId());
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            // The waiting dialog is closed on both reply paths and in the error handler.
            DialogUtil.dismissAll();
            ResponseMessage<Object> message = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            if (message != null && "OK".equals(message.getCode())) {
                // remove(bean) drops the element equal to the bean the caller passed, and then the
                // caller is told through successCallBack.
                rounds.remove(bean);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(rounds.isEmpty() ? View.VISIBLE : View.GONE);
                callBack.successCallBack(bean);
            } else {
                // The same text is shown as a toast and passed to failCallBack; on a network error
                // the callback gets the error's own message instead.
                String why = message == null ? getString(R.string.remote_rounds_delete_fail) : message.getMessage();
                ToastUtils.show(why);
                callBack.failCallBack(why);
            }
        }, error -> {
            DialogUtil.dismissAll();
            ToastUtils.show(getString(R.string.remote_rounds_delete_fail));
            callBack.failCallBack(error.getMessage());
        }, params);
    }
}

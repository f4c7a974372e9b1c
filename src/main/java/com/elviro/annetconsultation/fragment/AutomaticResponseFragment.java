/*
 * Full-screen dialog in which a doctor views and edits the automatic chat reply. Creating the view
 * fetches the setting, and each success callback parses it into savedResponse, strips the
 * auto-reply prefix and copies it into editedResponse. The toggle row and the text box change only
 * the copy, and the submit button shows only while the copy differs from savedResponse. Submitting
 * prefixes the text and posts the copy. On success both objects are rebuilt from the server's
 * answer, so savedResponse changes only after a confirmed reply.
 */
package com.elviro.annetconsultation.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescribe.SimpleTextWatcher;
import com.elviro.annetconsultation.bean.nethospitaluser.AutomaticResponse;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;

import java.util.Objects;

import org.json.JSONObject;

/**
 * 说明：自动回复聊天消息 窗口
 */
public class AutomaticResponseFragment extends BaseFullScreenDialogFragment {
    //权威性保存回复内容的对象
    private AutomaticResponse savedResponse;
    //用于编辑操作 的回复内容对 副本对象（可以按需修改对象内容）
    private AutomaticResponse editedResponse;

    /**
     * Text box bound to editedResponse's content through the watcher added in initViews.
     */
    private EditText messageInput;
    private TextView submitButton;
    /**
     * Icon whose selected state mirrors the opened flag of the object being shown or edited.
     */
    private ImageView toggleIcon;

    //文档布局根视图
    private View rootView;

    //显示当前对话框
    public static void showAutomaticResponse(FragmentManager fm, String tag) {
        // Nothing can be shown without a manager, so a null one is ignored silently.
        if (fm == null) {
            return;
        }
        // A fragment already added under this tag is left as it is; otherwise one is reused or created.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null && fragment.isAdded()) {
            return;
        }
        if (fragment == null) {
            fragment = new AutomaticResponseFragment();
        }
        Bundle args = new Bundle();
        fragment.setArguments(args);
        AutomaticResponseFragment responseFragment = (AutomaticResponseFragment) fragment;
        // For a new fragment this returns at once because rootView is still null. A reused
        // fragment whose view exists is refreshed from savedResponse before it is shown.
        responseFragment.updateViews();
        responseFragment.show(fm, tag);
    }


    //检查并对比自动回复的内容是否发生了变化
    private boolean hasChanges() {
        // Objects.equals treats two nulls as equal. Before the first fetch both fields are null,
        // so this returns false and the submit button stays hidden. After that the result depends
        // on AutomaticResponse's equals.
        return !Objects.equals(savedResponse, editedResponse);
    }

    //用于刷新数据显示
    private void updateViews() {
        // Guards against calls made before onCreateView has inflated and bound the child views,
        // such as from showAutomaticResponse on a new fragment.
        if (rootView == null) {
            return;
        }
        if (savedResponse == null) {
            return;
        }
        toggleIcon.setSelected(savedResponse.isOpened());
        // If this changes the text, the watcher fires and writes into editedResponse, which is why
        // both callbacks create that copy before calling here.
        UiUtils.setTextSafe(messageInput, savedResponse.getContent());
        //更新提交按钮是否显示
        updateSubmitVisibility();
    }


    //初始化子视图
    private void initViews() {
        ImageButton backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClicked);
        submitButton = rootView.findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);

        toggleIcon = rootView.findViewById(R.id.iv_automatic_response);

        LinearLayout llAutomaticResponse = rootView.findViewById(R.id.ll_automatic_response);
        // The whole row, not only the icon, flips the opened flag.
        llAutomaticResponse.setOnClickListener(this::onToggleClicked);

        messageInput = rootView.findViewById(R.id.et_message);
        // The watcher dereferences editedResponse, so a loaded copy must exist before any text
        // change. Every edit re-runs the change check.
        messageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //编辑完文本后，同步到副本对象中
                editedResponse.setContent(s.toString());
                //更新提交按钮是否显示
                updateSubmitVisibility();
            }
        });
    }

    //退出确认
    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Closes this fragment first and then the confirmation prompt that invoked the callback.
        dismiss();
        dialog.dismiss();
    }

    //退出按钮事件
    private void onBackClicked(View view) {
        // Unsaved edits must be confirmed before closing, while with none the dialog closes at
        // once. Cancel closes only the prompt and keeps the edits.
        if (hasChanges()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setLayout(R.layout.view_base_dialog);
            builder.setMessage("配置已经改变，你确定退出吗？");
            builder.setPositiveButton("确定", this::onExitConfirmed);
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            dismiss();
        }
    }


    //提交按钮
    private void onSubmitClicked(View view) {
       saveAutomaticResponse();
    }

    //icon图表区域的点击事件
    private void onToggleClicked(View view) {
        // Only the copy changes, and savedResponse keeps the server value until a save succeeds.
        boolean opened = !editedResponse.isOpened();
        editedResponse.setOpened(opened);
        //更新状态
        toggleIcon.setSelected(opened);
        //更新提交按钮是否显示
        updateSubmitVisibility();
    }

    //异步获取内容的成功回调
    private void onFetchResponse(JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(response.toString());
        // optInt yields 0 when code is missing, so a reply without it takes the success branch
        // here. onSaveResponse differs because its default is -1.
        int code = response.optInt("code");
        if (code == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                savedResponse = JsonUtils.fromJson(data.toString(), AutomaticResponse.class);
                //清理了自动回复前缀
                if (savedResponse != null && savedResponse.getContent() != null) {
                    // replace removes every occurrence, so "【自动回复】稍后回复" is displayed as "稍后回复".
                    // saveAutomaticResponse adds the prefix back.
                    savedResponse.setContent(savedResponse.getContent().replace("【自动回复】",""));
                }
                editedResponse = new AutomaticResponse(savedResponse);
                updateViews();
            } else {
                // A success code without a data object leaves nothing to edit, so the dialog
                // closes.
                ToastUtils.showToast("数据异常");
                LogUtils.logMessage("解析数据异常" +response);
                //关闭当前视图
                dismiss();
            }
        } else {
            // optString returns an empty string when error is absent, and a blank message falls
            // back to the generic text.
            String error = response.optString("error");
            ToastUtils.showToast(CommonUtil.isBlank(error) ? "请求出错" : error);
            //关闭当前视图
            dismiss();
        }
    }
    //请求出错的回调
    private void onFetchError(VolleyError requestError) {
        DialogUtil.dismissAll();
        //关闭当前视图
        dismiss();
        LogUtils.handleVolleyError(requestError);
        ToastUtils.showToast("网络异常，请稍后再试");
    }

    //保存请求的成功回调
    private void onSaveResponse(JSONObject response) {
        DialogUtil.dismissAll();
        // The default of -1 makes a reply without code count as a failure.
        int code = response.optInt("code", -1);
        if (code == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                savedResponse = JsonUtils.fromJson(data.toString(), AutomaticResponse.class);
                //清理了自动回复前缀
                if (savedResponse != null && savedResponse.getContent() != null) {
                    savedResponse.setContent(savedResponse.getContent().replace("【自动回复】",""));
                }
                //用于后续的界面展示
                editedResponse = new AutomaticResponse(savedResponse);
                updateViews();
                return;
            }
        }

        // Reached for any non-zero code or missing data. The dialog stays open with the edits in
        // place, and the toast ends after its prefix when error is absent.
        ToastUtils.showToast("设置失败 " + response.optString("error"));
        LogUtils.logMessage(response.toString());
    }

    //异步获取自动回复配置
    private void fetchAutomaticResponse() {
        // Without session info there is no doctor id, so no request is made and the view stays
        // empty.
        if (UserSession.getInstance().getInfo() == null) {
            return;
        }
        String url = "https://api.telemed.example/v2/autoReply/inquiry/doctor/get/"
                + UserSession.getInstance().getInfo().getDoctorId();
        // Both fetch callbacks close this waiting dialog through DialogUtil.dismissAll.
        DialogUtil.showWaitingDialog(getActivity());
        VolleyRequestManager.getInstance().postJson(url, this::onFetchResponse, this::onFetchError);
    }

    //保存自动回复内容
    private void saveAutomaticResponse() {
        //确保内容带有自动回复前缀
        if (editedResponse != null && !editedResponse.getContent().contains("【自动回复】")) {
            // Adds the prefix only when it is absent, so "稍后回复" is sent as "【自动回复】稍后回复" and text
            // that already has the prefix is not doubled. getContent must be non-null for the
            // check.
            editedResponse.setContent("【自动回复】" + editedResponse.getContent());
        }
        //等待效果
        DialogUtil.showWaitingDialog(getActivity());
        String url = "https://api.telemed.example/v2/autoReply/inquiry/doctor/set";
        //发起网络请求
        VolleyRequestManager.getInstance().postJsonWithBody(url, this::onSaveResponse, (error -> {
            // On a request error only the waiting dialog closes, and this dialog and
            // editedResponse stay as they are.
            LogUtils.logMessage("设置失败" + String.valueOf(error));
            ToastUtils.showToast("设置失败，请求错误");
            DialogUtil.dismissAll();
        }), editedResponse);
    }


    //根据内容是否发生变化来控制，提交按钮是否显示
    private void updateSubmitVisibility() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        submitButton.setVisibility(hasChanges() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog =  getDialog();
        Window window = dialog.getWindow();
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        window.setLayout(-1, -1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // The inflated view is cached, so a later onCreateView returns it without binding
         // listeners or fetching again.
         if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_automatic_response, container, false);
            initViews();

             updateViews();
             fetchAutomaticResponse();
         }
         return rootView;
    }
}

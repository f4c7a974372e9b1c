/*
 * Shows a centered, non-cancelable dialog that asks for a password and checks it in two network
 * steps. submitPassword reads the stored user name from the user_info preferences and searchCert
 * posts it to a certificate search endpoint. handleSearchResponse takes the first certificate
 * string listed under that user name and passes it to login, which posts the certificate with the
 * Base64-encoded password. Both response handlers close the progress dialog. On status 0 the login
 * handler dismisses the dialog and notifies the host activity through SuccessCallback; any other
 * result shows the server message in errorTip.
 */
package com.elviro.annetconsultation.fragment.SafetyCheck;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.prescribe.SimpleTextWatcher;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SafetyCheckFragment 安全验证页面
 */
public class SafetyCheckFragment extends BaseFullScreenDialogFragment {

    /**
     * Checked in showSafetyCheck only after the close-button flag has been stored; while it is
     * false, no dialog is shown.
     */
    private static final Boolean allowShow = false; // 是否允许显示安全验证页面

    private View rootView;
    private EditText passwordInput;
    private ImageView clearButton;
    private ImageView closeButton;
    private TextView errorTip;
    private Button confirmButton;
    /**
     * Static so showSafetyCheck can set it before any instance exists; initViews reads it only
     * when the view is first built, so a reused instance keeps the visibility it had.
     */
    private static boolean showCloseButton = false;

    /**
     * Needs rootView inflated first. The watcher is attached before clearButton, confirmButton and
     * errorTip are looked up; this works because it fires only on later text changes, after this
     * method has returned.
     */
    private void initViews() {

        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Whitespace-only text still enables confirm, but submitPassword trims it and then
                // sends nothing.
                clearButton.setVisibility(s != null && s.length() != 0 ? View.VISIBLE : View.INVISIBLE);
                confirmButton.setEnabled(s != null && s.length() != 0);
                errorTip.setText("");
            }
        });
        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        errorTip = (TextView) rootView.findViewById(R.id.tv_error_tip);
        clearButton.setOnClickListener(this::onClearClick);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        // Disabled at start because the field is empty when the view is first built.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this::onConfirmClick);
        closeButton.setOnClickListener(this::onCloseClick);
        // GONE instead of INVISIBLE, so the hidden icon takes no layout space.
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
    }

    private void onClearClick(View view) {

        passwordInput.setText("");
    }

    private void onConfirmClick(View view) {

        submitPassword();
    }

    private void onCloseClick(View view) {

        dismiss();
    }

    /** 处理登录数据 */
    private void handleLoginResponse(JSONObject object) {

        // Closes the progress dialog that searchCert opened, whatever the outcome; a response
        // without responseResult then shows nothing at all.
        DialogUtil.dismissAll();
        JSONObject responseResult = object.optJSONObject("responseResult");
        if (responseResult != null) {
            // A missing status reads as -1 and falls into the error branch; only 0 counts as
            // success.
            int status = responseResult.optInt("status", -1);
            if (status == 0) {
                dismiss();
                FragmentActivity activity = getActivity();
                // If the host activity does not implement SuccessCallback, the dialog just closes
                // with no notification.
                if (activity instanceof SuccessCallback) {
                    ((SuccessCallback) activity).onSuccess();
                }
            } else {
                // A missing msg gives empty text, which clears the tip.
                String msg = responseResult.optString("msg", "");
                UiUtils.setTextSafe(errorTip, msg);
                LogUtils.logMessage(msg);
            }
        }
    }

    private void handleLoginError(VolleyError error) {
        DialogUtil.dismissAll();
        // Appending an empty string turns the error into text, and a null error becomes the string
        // "null".
        LogUtils.logMessage(error + "");
        UiUtils.setTextSafe(errorTip, "网络错误，请稍后再试");
    }

    /** 处理获取证书数据 */
    private void handleSearchResponse(String userName, JSONObject object) {

        // If status is 0 but contents is absent, no message is shown.
        DialogUtil.dismissAll();
        JSONObject responseResult = object.optJSONObject("responseResult");
        if (responseResult != null) {
            int status = responseResult.optInt("status", -1);
            if (status == 0) {
                JSONObject contents = object.optJSONObject("contents");
                if (contents != null) {
                    // Certificates are keyed by the searched user name; for example, contents
                    // {"u1":["c"]} with userName u1 gives the array ["c"], and only element 0 is
                    // used.
                    JSONArray jsonArray = contents.optJSONArray(userName);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        try {
                            String certContent = (String) jsonArray.get(0);
                            login(certContent);
                            // Returns so the error path below is skipped while the login request
                            // is pending.
                            return;
                        } catch (JSONException e) {
                            UiUtils.setTextSafe(errorTip, "解析数据错误，请联系管理员");
                            LogUtils.logMessage(e + "");
                        }
                    } else {
                        UiUtils.setTextSafe(errorTip, "获取用户失败，结果集为空");
                    }
                }
            } else {
                String msg = responseResult.optString("msg", "");
                UiUtils.setTextSafe(errorTip, msg);
                LogUtils.logMessage(msg);
            }
            // Reached on every path except a started login; the dialogs were already closed at the
            // top.
            DialogUtil.dismissAll();
        }
    }

    private void handleSearchError(VolleyError error) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(error + "");
        UiUtils.setTextSafe(errorTip, "网络错误，请稍后再试");
    }

    /** 登录接口 */
    private void login(String certStr) {

        // The field is read again here, so the text present when the search reply arrives is what
        // gets sent.
        String password = passwordInput.getText().toString().trim();
        // Base64.DEFAULT adds a trailing newline to the encoded text, and getBytes uses the
        // platform default charset.
        String encodePassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        // The login endpoint is on the same server as the search endpoint in searchCert.
        String loginUrl = "https://203.0.113.10:6443/cloudkeyserver/user/certcontent/dologin";

        // 附带参数
        final HashMap<String, Object> cert = new HashMap<>();
        cert.put("certContent", certStr);

        // The request body nests the certificate under cert as {certContent: ...}, next to the
        // encoded PIN and two fixed numeric codes.
        final HashMap<String, Object> loginParams = new HashMap<>();
        loginParams.put("loginUsage", 0);
        loginParams.put("userLoginType", 1);
        loginParams.put("userPin", encodePassword);
        loginParams.put("cert", cert);

        // 发送请求
        VolleyRequestManager.getInstance().postJsonWithBody(loginUrl, this::handleLoginResponse, this::handleLoginError, loginParams);
    }

    /** 根据用户名获取用户证书 */
    private void searchCert(String userName) {

        String url = "https://203.0.113.10:6443/cloudkeyserver/cert/search";
        final HashMap<String, Object> userParams = new HashMap<>();
        // The stored user name is sent as userUid; if none is stored, an empty string is sent.
        userParams.put("userUid", userName);

        // This progress dialog stays open until a search or login handler calls
        // DialogUtil.dismissAll.
        DialogUtil.showProgressWithText(getActivity(), "");
        VolleyRequestManager.getInstance().postJsonWithBody(url, object -> handleSearchResponse(userName, object), this::handleSearchError, userParams);
    }

    /** 提交密码 */
    private void submitPassword() {
        String password = passwordInput.getText().toString().trim();
        // Blank input stops here with no request and no message.
        if (CommonUtil.isBlank(password)) {
            return;
        }
        // SharedPrefs
        SharedPrefs sp = SharedPrefs.getInstance();
        // The shared-preferences singleton is bound to the user_info file before reading; a
        // missing userName reads as an empty string.
        sp.init(CCPApplication.getInstance(), "user_info");
        String userName = sp.getString("userName", "");
        searchCert(userName);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Not cancelable, so back presses and outside taps do not close it; only the close button
        // or a successful login does.
        getDialog().setCancelable(false);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so initViews runs once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_safety_check, container, false);
            initViews();
        }
        return rootView;
    }

    public interface SuccessCallback {

        void onSuccess();
    }

    /**
     * Reuses a fragment already registered under the tag, or else creates one, and shows it under
     * that same tag; a null manager shows nothing.
     */
    public static void showSafetyCheck(FragmentManager fragmentManager, boolean showCloseButton) {
        // Stored before the allowShow check, so the flag changes even when nothing is shown.
        SafetyCheckFragment.showCloseButton = showCloseButton;
        if (!allowShow) {
            return;
        }
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("SafetyCheckFragmentTag");
            SafetyCheckFragment safetyCheckFragment;
            if (fragment instanceof SafetyCheckFragment) {
                safetyCheckFragment = (SafetyCheckFragment) fragment;
            } else {
                safetyCheckFragment = new SafetyCheckFragment();
            }
            safetyCheckFragment.show(fragmentManager, "SafetyCheckFragmentTag");
        }
    }
}

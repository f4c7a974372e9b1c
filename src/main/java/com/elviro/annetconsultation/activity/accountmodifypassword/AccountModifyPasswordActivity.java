/*
 * Lets the user change a password. Each edit of the old, new and confirm fields re-checks whether
 * the submit button is enabled and grades both new entries with the native strength checker. On
 * submit the entries are checked in order before the presenter is asked to reset the password. The
 * target user is the launch Intent's userId when it is non-blank, otherwise the session user. On
 * success the new password's MD5 hex is saved to shared preferences and the screen closes.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

public class AccountModifyPasswordActivity extends MVPBaseActivity<AccountModifyPasswordView, AccountModifyPasswordPresenter> implements AccountModifyPasswordView, View.OnClickListener, TextWatcher {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    private Button modifyButton;

    private TextView newPasswordTip;
    private TextView confirmPasswordTip;

    /**
     * Replaced in onCreate by the launch Intent's userId extra; hasUserId records whether that
     * extra was non-blank.
     */
    private String userId = "";
    private Boolean hasUserId = false;
    private DcmtkJni passwordChecker;

    /**
     * Updates both strength tips as a side effect and returns whether both entries pass. Level 1
     * or 2 is accepted, level 0 is not, and any other value is rejected and keeps the old tip
     * text. An empty field hides its tip. Both entries also need at least 8 characters, e.g. a
     * 7-character level-2 entry shows the good tip yet fails here.
     */
    private boolean isPasswordValid() {
        boolean isNewPwdValid = false;
        boolean isConfirmPwdValid = false;
        int l1 = confirmPasswordEdit.length();
        int l2 = newPasswordEdit.length();
        int mode1 = 0;
        int mode2 = 0;
        if (l2 > 0) {
            String newPwd = newPasswordEdit.getText().toString();
            mode1 = passwordChecker.CheckPasswordSafetyLevel(newPwd);
            if (mode1 == 0) {
                newPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
                newPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
            } else if (mode1 == 1) {
                newPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                newPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                isNewPwdValid = true;
            } else if (mode1 == 2) {
                newPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
                newPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                isNewPwdValid = true;
            }
            newPasswordTip.setVisibility(View.VISIBLE);
        } else {
            newPasswordTip.setVisibility(View.GONE);
        }
        if (l1 > 0) {
            String confirmPwd = confirmPasswordEdit.getText().toString();
            mode2 = passwordChecker.CheckPasswordSafetyLevel(confirmPwd);
            if (mode2 == 0) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
            } else if (mode2 == 1) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                isConfirmPwdValid = true;
            } else if (mode2 == 2) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                isConfirmPwdValid = true;
            }
            confirmPasswordTip.setVisibility(View.VISIBLE);
        } else {
            confirmPasswordTip.setVisibility(View.GONE);
        }

        boolean isValid = isNewPwdValid && isConfirmPwdValid;

        return l2 >= 8 && l1 >= 8 && isValid;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * The button only needs all three fields to be non-empty; strength is enforced on click.
     * isPasswordValid runs here just to refresh the tips, and its result is ignored.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        modifyButton.setEnabled(confirmPasswordEdit.length() != 0 && newPasswordEdit.length() != 0 && oldPasswordEdit.length() != 0);
        isPasswordValid();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The text watcher is registered on all three fields so any edit re-evaluates the button and
     * tips. The button starts disabled until every field has text.
     */
    private void initViews() {
        // 通用头部
        setupHeader();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightText.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(titleText, CommonUtil.getStringRes(R.string.modify_password));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this);
        // 旧密码
        oldPasswordEdit = findViewById(R.id.et_account_old_password);
        oldPasswordEdit.addTextChangedListener(this);

        // 新密码
        newPasswordEdit = findViewById(R.id.et_account_new_password);
        newPasswordEdit.addTextChangedListener(this);
        // 再次输入新密码
        confirmPasswordEdit = findViewById(R.id.et_account_confirm_password);
        confirmPasswordEdit.addTextChangedListener(this);

        modifyButton = findViewById(R.id.btn_account_modify_password);
        modifyButton.setBackgroundResource(ThemeResources.getButtonSelector());
        modifyButton.setOnClickListener(this);
        newPasswordTip = findViewById(R.id.tv_account_new_password_tip);
        confirmPasswordTip = findViewById(R.id.tv_account_confirm_password_tip);
        modifyButton.setEnabled(false);
    }

    /**
     * Only the message is shown; the error code is ignored.
     */
    @Override
    public void showModifyFailed(String errorType, String message) {
        ToastUtils.show(message);
    }

    /**
     * Stores the MD5 hex of the new password under "password", replacing the previously saved
     * value.
     */
    @Override
    public void onModifySuccess() {
        // 保存新密码
        SharedPrefs.getInstance().putString("password", CommonUtil.md5Hex(newPasswordEdit.getText().toString()));
        ToastUtils.show(CommonUtil.getStringRes(R.string.modify_password_success));
        finish();
    }

    /**
     * The checks run in a fixed order, and each stops at its own toast: all fields non-empty, new
     * equal to confirm, then strength and length. Because confirm must equal new before the
     * strength check, both tips rate the same text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.btn_account_modify_password:
                String oldPwd = oldPasswordEdit.getText().toString();
                String newPwd = newPasswordEdit.getText().toString();
                String confirmPwd = confirmPasswordEdit.getText().toString();
                if (oldPwd == null || "".equals(oldPwd)) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.old_password_not_empty));
                    return;
                }
                if (newPwd == null || "".equals(newPwd)) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.new_password_not_empty));
                    return;
                }
                if (confirmPwd == null || "".equals(confirmPwd)) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.re_input_password));
                    return;
                }
                if (!confirmPwd.equals(newPwd)) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.two_password_no_uniformity));
                    return;
                }
                if (!isPasswordValid()) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.password_weak));
                    return;
                }

                // An explicit userId from the launch Intent takes precedence over the session
                // user.
                String userId2Modify = hasUserId ? userId : UserSession.getUserId();
                presenter.resetPassword(userId2Modify, oldPwd, newPwd);
                break;
        }
    }

    /**
     * userId is read before initViews, and the strength checker is created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_modify_password);
        userId = getIntent().getStringExtra("userId");
        if (!CommonUtil.isBlank(userId)) {
            hasUserId = true;
        }
        initViews();
        passwordChecker = new DcmtkJni();
    }
}

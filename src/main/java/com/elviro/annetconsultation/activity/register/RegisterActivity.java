/*
 * Phone sign-up screen built on the presenter and view split. The activity collects the phone
 * number, verification code and password twice, checks them locally, and hands network work to
 * RegisterPresenter, which reports back through the RegisterView callbacks. One text watcher on
 * all four fields enables the register button only when every field has text, and redraws the
 * password strength tips using the native CheckPasswordSafetyLevel, whose levels 0, 1 and 2 are
 * handled here. A successful registration stores the user, logs in to IM, opens MainActivity and
 * closes this screen.
 */
package com.elviro.annetconsultation.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.ServiceProvisionActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.IdentifyCountDown;
import com.elviro.annetconsultation.util2.NetworkUtils2;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

public class RegisterActivity extends MVPBaseActivity<RegisterView, RegisterPresenter> implements RegisterView, View.OnClickListener, TextWatcher {

    private TextView identifyButton;
    private Button registerButton;

    private EditText phoneEdit;
    private EditText identifyCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    private TextView passwordTipText;
    private TextView confirmPasswordTipText;
    private TextView serviceItemText;

    private UserInfoManager2 userInfo;
    private SharedPrefs userInfoStore;
    /**
     * Native helper; here only its CheckPasswordSafetyLevel is used, to rate a password.
     */
    private DcmtkJni dcmtk;

    /**
     * Last values read from the fields; refreshed on each send-code and register click.
     */
    private String phone, confirmPassword, identifyCode, password;

    /**
     * 检查密码强度
     */
    private boolean checkPasswordStrength() {
        // Sets each tip to the no, mid or good text and style for levels 0, 1 and 2, and hides the
        // tip when its field is empty. Returns true only when both fields have at least 8
        // characters and both rate 1 or 2. For example, a 10-character password at level 1 with an
        // 8-character confirmation at level 2 gives true; either one at 7 characters gives false.
        boolean p1Flag, p2Flag;
        p2Flag = p1Flag = false;
        // n1 counts the confirmation field and n2 the password field.
        int n1 = confirmPasswordEdit.length();
        int n2 = passwordEdit.length();
        if (n2 > 0) {
            String p1 = passwordEdit.getText().toString();
            int p1_level = dcmtk.CheckPasswordSafetyLevel(p1);
            if (p1_level == 0) {
                passwordTipText.setText(CommonUtil.getStringRes(R.string.password_no));
                passwordTipText.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
            } else if (p1_level == 1) {
                passwordTipText.setText(CommonUtil.getStringRes(R.string.password_mid));
                passwordTipText.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                p1Flag = true;
            } else if (p1_level == 2) {
                passwordTipText.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                passwordTipText.setText(CommonUtil.getStringRes(R.string.password_good));
                p1Flag = true;
            }
            passwordTipText.setVisibility(View.VISIBLE);
        } else {
            passwordTipText.setVisibility(View.GONE);
        }


        if (n1 > 0) {
            String p2 = confirmPasswordEdit.getText().toString();

            int p2_level = dcmtk.CheckPasswordSafetyLevel(p2);
            if (p2_level == 0) {
                confirmPasswordTipText.setText(CommonUtil.getStringRes(R.string.password_no));
                confirmPasswordTipText.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
            } else if (p2_level == 1) {
                confirmPasswordTipText.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                confirmPasswordTipText.setText(CommonUtil.getStringRes(R.string.password_mid));
                p2Flag = true;
            } else if (p2_level == 2) {
                confirmPasswordTipText.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                confirmPasswordTipText.setText(CommonUtil.getStringRes(R.string.password_good));
                p2Flag = true;
            }
            confirmPasswordTipText.setVisibility(View.VISIBLE);
        } else {
            confirmPasswordTipText.setVisibility(View.GONE);
        }
        boolean p3Flag = false;
        if (p1Flag && p2Flag) {
            p3Flag = true;
        }
        return (n2 >= 8) && (n1 >= 8) && p3Flag;
    }

    private void onSendIdentifyClick() {
        phone = phoneEdit.getText().toString();
        identifyCode = identifyCodeEdit.getText().toString();

        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();
        // The phone number must be non-blank and exactly 11 characters long; it is not trimmed
        // here.
        if (CommonUtil.isBlank(phone) || phone.length() != 11) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.please_input_phone_num));
            return;
        }
        if (NetworkUtils2.isNetworkAvailable(RegisterActivity.this)) {
            presenter.sendIdentifyCode(phone);
            // The 60-second countdown, ticking each second, starts as soon as the request is sent,
            // without waiting for the reply.
            new IdentifyCountDown(identifyButton, 60000, 1000).start();
        } else {
            DialogUtil.showNetError(RegisterActivity.this);
        }
    }

    private void initData() {
        userInfoStore = SharedPrefs.getInstance();
        // Opens the "user_info" preference store; userInfo is the tracked user record that
        // onRegisterSuccess fills.
        userInfoStore.init(this, "user_info");
        userInfo = UserInfoManager.getInstance().getUserInfo();
        dcmtk = new DcmtkJni();
    }

    private void initViews() {
        setupTitleBar();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.btn_nav_back_grey);
        rightView.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.btn_new_user_register));
        titleText.setTextColor(getResources().getColor(R.color.common_font_dark_gray));

        backButton.setOnClickListener(this);
        identifyButton = findViewById(R.id.tv_register_identifying);
        identifyButton.setBackgroundResource(ThemeResources.getButtonSelector());
        registerButton = findViewById(R.id.btn_register_instant_register);
        // Starts disabled; onTextChanged enables it once all four fields have text.
        registerButton.setEnabled(false);
        registerButton.setBackgroundResource(ThemeResources.getButtonSelector());

        // 输入信息
        phoneEdit = findViewById(R.id.et_register_phone);
        identifyCodeEdit = findViewById(R.id.et_register_identify_code);
        passwordEdit = findViewById(R.id.et_register_password);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit = findViewById(R.id.et_register_confirm_password);
        confirmPasswordEdit.addTextChangedListener(this);

        identifyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        identifyCodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);

        passwordTipText = findViewById(R.id.tv_register_password_tip);
        confirmPasswordTipText = findViewById(R.id.tv_register_confirm_password_tip);
        serviceItemText = findViewById(R.id.tv_annet_service_item);
        serviceItemText.setOnClickListener(this);

    }

    /**
     * Inputs are trimmed here. The passwords must match, and the confirmation must rate above 0;
     * for example, matching passwords rated 1 go to registerByPhone, while a rating of 0 shows the
     * weak-password toast.
     */
    private void onRegisterClick() {
        phone = phoneEdit.getText().toString().trim();

        identifyCode = identifyCodeEdit.getText().toString().trim();

        password = passwordEdit.getText().toString().trim();

        confirmPassword = confirmPasswordEdit.getText().toString().trim();

        if (password.equals(confirmPassword)) {
            int b = dcmtk.CheckPasswordSafetyLevel(confirmPassword);

            if (b > 0) {
                presenter.registerByPhone(phone, password, identifyCode);
            } else {
                ToastUtils.show(CommonUtil.getStringRes(R.string.password_weak));
            }
        } else {
            ToastUtils.show(CommonUtil.getStringRes(R.string.two_password_no_uniformity));
        }
    }

    @Override
    public void onRegisterSuccess(UserBaseInfoBean baseInfoBean) {
        // The user id and user info are stored before the IM login and before the main screen
        // opens.
        DialogUtil.dismissAll();
        UserSession.setUserId(baseInfoBean.getUserId());
        userInfo.setUserInfo(baseInfoBean);//设置用户信息
        //腾讯登录
        IMLoginManager.getInstance().login();
        //关闭页面
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }


    @Override
    public void onRegisterFail(String error) {
        DialogUtil.dismissAll();
        ToastUtils.show(error);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the back button, the send-code button, the register button and
        // the service terms link, all registered in initViews.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_register_identifying:
                onSendIdentifyClick();
                break;
            // 立即注册
            case R.id.btn_register_instant_register:
                onRegisterClick();
                break;
            case R.id.tv_annet_service_item:
                Intent intent = new Intent(RegisterActivity.this, ServiceProvisionActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initData();
        initViews();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int n1 = phoneEdit.length();
        int n2 = identifyCodeEdit.length();
        int n3 = passwordEdit.length();
        int n4 = confirmPasswordEdit.length();
        registerButton.setEnabled(!(n1 == 0 || n2 == 0 || n3 == 0 || n4 == 0));
        if ((n3 > 0) || n4 > 0) {
            checkPasswordStrength();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}

/*
 * Binds a new phone number to the signed-in user after SMS verification. Tapping the code label
 * checks the phone field and starts a 60-second countdown on that label. It then asks
 * TencentImHelper to send a code. Tapping submit rereads both fields and posts userId, phone and
 * code to the bindPhone endpoint while a progress dialog is shown. The phone member carries the
 * number from submit time to the response handler, which writes it into the cached user profile on
 * success. The text watcher keeps submit disabled while either field is empty.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.IdentifyCountDown;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户安全 --换绑手机号
 *
 */
public class AccountInstantIdentifyActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private EditText phoneEdit;// 手机号编辑框
	private EditText codeEdit;// 验证码编辑框
	private TextView identifyCodeText;// 获取验证码按钮
	private Button submitButton;
	/**
	 * Set by sendIdentifyCode and again by submitIdentifyCode, so the number bound is whatever the
	 * field held at submit time, not when the code was sent.
	 */
	private String phone;

	/**
	 * 提交绑定手机号，验证校验码
	 */
	private void bindPhone(String code) {
		// The dialog stays up until the response handler or the error lambda dismisses it.
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		dialogBuilder.setLayout(R.layout.dialog_login_layout);
		// 设置你的操作事项
		CustomDialog dialog = dialogBuilder
				.setMessage(CommonUtil.getString(R.string.on_identifying)).create();
		dialog.show();
		String url = ServerUrls.getAppUrl()+ "/users/bindPhone";
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("userId", UserSession.getUserId());
		parameter.put("phone", phone);//手机号
		parameter.put("securityCode", code);//校验码
		// Both lambdas run later on the response; the success path hands the dialog to
		// handleBindPhoneResponse, which decides whether to finish.
		VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
			handleBindPhoneResponse(dialog,response);
		}, error ->{
			// A network failure only logs and closes the dialog; no toast is shown and the
			// activity stays open.
			LogUtils.handleVolleyErrorFor(ForgetPasswordActivity.class, error);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		},parameter);

	}

	/**
	 * 发送校验码
	 */
	private void sendIdentifyCode() {
		// 校验手机号
		phone = phoneEdit.getText().toString();
		// The blank check runs before the format check, so an empty field gets its own message.
		if (CommonUtil.isBlank(phone)) {
			ToastUtils.showToast(CommonUtil.getString(R.string.phone_not_empty));
			return;
		}
		if (!CommonUtil.isMobileNumber(phone)) {
			ToastUtils.showToast(CommonUtil.getString(R.string.phone_error));
			return;
		}
		
		// 执行 倒数计时
		IdentifyCountDown countDown = new IdentifyCountDown(identifyCodeText, 60000, 1000);
		// The countdown runs 60000 ms with a 1000 ms tick on the code label, about 60 ticks, and
		// starts before the send request returns.
		countDown.start();
		TencentImHelper.getPhoneCode(phone, new ResponseCallBack() {
			
			
			@Override
			public void successCallBack(Object responseData) {
				// 成功发起验证
				ToastUtils.showToast(CommonUtil.getString(R.string.success_send_identify));
			}
			
			@Override
			public void failCallBack(String reason) {
				// The helper's failure reason is shown to the user unchanged.
				ToastUtils.showToast(reason);
			}
		});
	}
	
	/**
	 * 提交校验码
	 */
	private void submitIdentifyCode() {
		// Here the phone is only checked for blankness, not for format as in sendIdentifyCode.
		phone = phoneEdit.getText().toString();
		String identifyCode = codeEdit.getText().toString();
		// The code is checked before the phone, so when both are empty the code message is the one
		// shown.
		if (CommonUtil.isBlank(identifyCode)) {
			ToastUtils.showToast(CommonUtil.getString(R.string.identifying_code_not_empty));
			return;
		}
			
		if (CommonUtil.isBlank(phone)) {
			ToastUtils.showToast(CommonUtil.getString(R.string.phone_not_empty));
			return;
		}
		//提交校验码
		bindPhone(identifyCode);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_basehead_back:
			finish();
			break;
		case R.id.tv_register_identifying:
			// 发起验证
			sendIdentifyCode();
			break;
		case R.id.btn_account_security_instant_identify:
			// 提交验证码
			submitIdentifyCode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_instant_identify);
		initView();
	}

	private void initView() {
		initHeadView();
		// headLayout, backImage, rightView and titleText are used only after initHeadView has run
		// above.
		headLayout.setBackgroundResource(R.color.common_base_head);
		backImage.setImageResource(R.drawable.annet_nav_back_black);
		rightView.setVisibility(View.INVISIBLE);
		UiUtils.setTextSafe(titleText, CommonUtil.getString(R.string.certificate_phone));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		backImage.setOnClickListener(this);
		identifyCodeText = (TextView) findViewById(R.id.tv_register_identifying);
		identifyCodeText.setBackgroundResource(ThemeResources.getButtonSelector());
		identifyCodeText.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.btn_account_security_instant_identify);
		submitButton.setBackgroundResource(ThemeResources.getButtonSelector());
		submitButton.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_account_identify_phone);
		codeEdit = (EditText) findViewById(R.id.et_account_security_identify_code);
		// Submit starts disabled; onTextChanged enables it once both fields have text.
		submitButton.setEnabled(false);
		phoneEdit.addTextChangedListener(this);
		codeEdit.addTextChangedListener(this);
		
	}
	
	/**
	 * 验证手机绑定
	 */
	private void handleBindPhoneResponse(CustomDialog dialog,JSONObject response){
		LogUtils.logMessage(response.toString());
		// The anonymous TypeToken subclass keeps the generic type ResponseMessage<Object> so
		// JsonUtils can parse the envelope.
		Type responseType = new TypeToken<ResponseMessage<Object>>(){}.getType();
		ResponseMessage<Object> res = JsonUtils.parseResponse(response, responseType);
		// Success needs code "OK" and message exactly "success"; any other message is treated as
		// failure and shown as a toast.
		if(res.getCode().equals("OK") && "success".equals(res.getMessage())){
			UserInfoManager2 userInfoManager2 = UserInfoManager.getInstance().getUserInfoManager2();
			UserBaseInfoBean user = userInfoManager2.getUserBaseInfo(UserSession.getUserId());
			//校验成功更新本地手机号
			user.setPhone(phone);
			userInfoManager2.saveUserBaseInfo(user);
			// Dismissing and finishing happen only while the dialog is still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
				AccountInstantIdentifyActivity.this.finish();
			}
		}else {
			if (dialog.isShowing()) {
				dialog.dismiss();
				ToastUtils.showToast(res.getMessage());
				LogUtils.logMessage("verifyPhoneCode ---- "+ res.getMessage());
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both edit fields share this watcher, so each keystroke in either re-evaluates both
		// lengths.
		if (phoneEdit.length() == 0 || codeEdit.length() == 0) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}

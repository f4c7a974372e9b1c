/*
 * Sets a six-digit payment password, optionally after phone verification. The intent flag
 * isModifyMode decides the form. In modify mode the bound phone is prefilled. Requesting a code
 * (call 10111) starts a 60-second countdown on the send button and stores the code returned by the
 * server. On submit, the typed code is compared locally with that stored code before the passwords
 * are checked. Outside modify mode the phone and code rows are hidden and only the passwords are
 * checked. When the checks pass, the value of CommonUtil.md5Hex for the password is posted to
 * setPayPassword, and the activity finishes on an OK response. The instant-identify button posts
 * userId, phone and code (call 10115) and updates the cached profile phone on success.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordPresenter;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 账户安全  --修改支付密码界面
 *
 */
public class AccountModifyPayPasswordActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher{
	private EditText phoneEdit;// 手机号编辑框
	private EditText codeEdit;// 验证码编辑框
	private EditText newPasswordEdit;// 新密码编辑框
	private EditText confirmPasswordEdit;// 确认新密码编辑框
	private Button sendCodeButton;// 获取验证码按钮
	private Button submitButton;
	/**
	 * Stays null until a send request succeeds; checkPhoneAndCode compares the typed code against
	 * it.
	 */
	private String securityCode;// 验证码
	/**
	 * Overwritten in onCreate from the intent, which defaults to true when the extra is missing.
	 */
	private Boolean isModifyMode = false; // true 是修改 false 是新增
	/**
	 * Read from the cached profile in onCreate; when not blank, both the send path and
	 * checkPhoneAndCode reject any other number.
	 */
	private String boundPhone; // 已绑定的手机号
	private String phone; //需要绑定到手机号
	/**
	 * Kept as a field so a resend or onDestroy can cancel the running timer.
	 */
	private CodeCountDownTimer countDown; // 验证码倒计时

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_basehead_back:
			finish();
			break;
		case R.id.btn_account_security_identifying:
			// 获取手机号
			phone = phoneEdit.getText().toString();
			if (CommonUtil.isBlank(phone)) {
				ToastUtils.showToast(CommonUtil.getString(R.string.phone_not_empty));
				return;
			}
			if (!isValidPhone(phone)) {
				ToastUtils.showToast(CommonUtil.getString(R.string.phone_error));
				return;
			}
			// This applies only when a phone is already bound; with none bound, any number passing
			// the format check is accepted.
			if(!CommonUtil.isBlank(boundPhone) && !phone.equals(boundPhone)){
				ToastUtils.showToast(CommonUtil.getString(R.string.phone_not_same));
				return;
			}

			// 发起验证
			String[] keys = new String[] { "phoneNumber" };
			String[] values = new String[] { phone };
			// The task delivers the raw result string to onPostExecute; executeProxy receives the
			// call id and the parallel key and value arrays.
			new WebServiceTask<Object>() {

				@Override
				protected void onPostExecute(String result) {
					// A blank result is treated as a network failure, and no countdown starts.
					if (CommonUtil.isBlank(result)) {
						ToastUtils.showToast(CommonUtil
								.getString(R.string.net_error));
						return;
					}
					String data = JsonUtils.extractData(result);
					// Only non-blank data counts as a successful send; the timer and the stored
					// code are set only on this branch.
					if (!CommonUtil.isBlank(data)) {
						// 成功发起验证
						// 执行 倒数计时
						if (countDown != null) {
							// Cancelling any existing timer first keeps two timers from writing to
							// the button at once after a resend.
							countDown.cancel();
						}
						countDown = new CodeCountDownTimer(60000, 1000);
						countDown.start();
						ToastUtils.showToast(CommonUtil
								.getString(R.string.accept_identifying_code));

						// 获取服务器返回的验证码
						RequestNetDataBean requestNetData = JsonUtils
								.parseRequestNetData(result);
						// The code is read from the data part of the parsed result under the key
						// "securityCode".
						securityCode = JsonUtils.getJsonValue(
								requestNetData.getData(), "securityCode");
					} else {
						ToastUtils.showToast(CommonUtil
								.getString(R.string.get_identifying_code_error));
					}
				}

			}.executeProxy(10111, keys,values);
			break;

		case R.id.btn_account_security_instant_identify:
			// 校验 验证码
			String identifyCode;
			phone = phoneEdit.getText().toString();
			identifyCode = codeEdit.getText().toString();
			// As in the bind screen, the code is checked before the phone.
			if (CommonUtil.isBlank(identifyCode)) {
				ToastUtils.showToast(CommonUtil.getString(R.string.identifying_code_not_empty));
				return;
			}
				
			if (CommonUtil.isBlank(phone)) {
				ToastUtils.showToast(CommonUtil.getString(R.string.phone_not_empty));
				return;
			}
			// 发起校验验证码 操作
			CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
			dialogBuilder.setLayout(R.layout.dialog_login_layout);
			// 设置你的操作事项
			CustomDialog dialog = dialogBuilder
					.setMessage(CommonUtil.getString(R.string.on_identifying)).createLoadingDialog();
			dialog.show();
			String[] keys2 = new String[] { "userId", "phoneNumber",
					"securityCode" };
			String[] values2 = new String[] { UserSession.getUserId(),
					phone, identifyCode };
			new WebServiceTask<Object>() {

				@Override
				protected void onPostExecute(String result) {
					RequestNetDataBean requestNetDataBean = JsonUtils
							.parseRequestNetData(result);
					// A null bean, from an unparseable result, falls through to the generic retry
					// toast at the end.
					if (requestNetDataBean != null
							&& requestNetDataBean.checkRequestSucces()) {
						// 校验成功，更新本地用户信息
						UserInfoManager2 userInfoManager2 = UserInfoManager.getInstance().getUserInfoManager2();
						UserBaseInfoBean user = userInfoManager2.getUserBaseInfo(UserSession.getUserId());
						// The success branch updates the cached phone without a toast and leaves
						// the activity open.
						user.setPhone(phone);
						userInfoManager2.saveUserBaseInfo(user);
					} else if(requestNetDataBean !=null && "2031".equals(requestNetDataBean.getStatusCode())) {
						// 手机号已绑定
						ToastUtils.showToast(CommonUtil.getString(R.string.phone_have_binding));
					}else if(requestNetDataBean !=null && "2034".equals(requestNetDataBean.getStatusCode())){
						// Status code 2034 maps to the code-error message; any other status, or a
						// null bean, gets the generic retry message.
						ToastUtils.showToast(CommonUtil.getString(R.string.identifying_code_error));
					}else {
						// 请求失败
						ToastUtils.showToast(CommonUtil.getString(R.string.identifying_error_retry));
						LogUtils.logWithTag(AccountInstantIdentifyActivity.class,
                                "错误码 = requestNetDataBean 为空");
					}
					// The dialog is dismissed after every outcome of this task.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

			}.executeProxy(10115,
					keys2, values2);

			break;
		case R.id.btn_account_modify_password:
			// 校验密码设置
			if(isModifyMode) {
				// In modify mode the phone and code checks must pass first; && short-circuits, so
				// no password toast appears until they do.
				if (checkPhoneAndCode() && checkPasswordInput()){
					// 提交操作
					setPayPassword(newPasswordEdit.getText().toString());
				}
			}else {
				if (checkPasswordInput()){
					// 提交操作
					setPayPassword(newPasswordEdit.getText().toString());
				}
			}
			break;
		}
	}

	/**
	 * 校验新密码
	 */
	private boolean checkPasswordInput (){
		// Only one toast is shown per call. For example, "123456" twice returns true, "12345"
		// twice shows the length tip, and "123456" with "654321" shows the mismatch tip.
		boolean result = false;
		String errorMessage = "";
		if (newPasswordEdit.getText().toString().isEmpty()
				|| confirmPasswordEdit.getText().toString().isEmpty()) {
			errorMessage = CommonUtil
					.getString(R.string.password_not_empty);
			ToastUtils.showToast(errorMessage);
		} else {
			// 判断两次密码输入是否一致
			String password1 = newPasswordEdit.getText().toString();
			String password2 = confirmPasswordEdit.getText().toString();
			if(password1.equals(password2)) {
				// The length counts characters; digits are not checked here.
				if(password1.length() == 6){
					result = true;
				}else {
					errorMessage = CommonUtil
							.getString(R.string.password_length_tip);
					ToastUtils.showToast(errorMessage);
				}
			}else {
				errorMessage = CommonUtil
						.getString(R.string.two_password_no_uniformity);
				ToastUtils.showToast(errorMessage);
			}
		}
		return result;
	}

	/**
	 * 校验手机和验证码
	 */
	private boolean checkPhoneAndCode (){
		// The checks run in this order: blank phone, format, match with the bound phone, blank
		// code, then equality with the stored code. The first failure shows a toast and returns
		// false.
		boolean result = false;
		String errorMessage = "";
		String securityCodeInput = codeEdit.getText().toString();

		// 获取手机号
		String phone = phoneEdit.getText().toString();
		if (CommonUtil.isBlank(phone)) {
			errorMessage = CommonUtil.getString(R.string.phone_not_empty);
			ToastUtils.showToast(errorMessage);
			return result;
		}
		if (!isValidPhone(phone)) {
			errorMessage = CommonUtil.getString(R.string.phone_error);
			ToastUtils.showToast(errorMessage);
			return result;
		}
		if(!CommonUtil.isBlank(boundPhone) && !phone.equals(boundPhone)){
			errorMessage = CommonUtil.getString(R.string.phone_not_same);
			ToastUtils.showToast(errorMessage);
			return result;
		}


		// 校验码 不能为空
		if (CommonUtil.isBlank(securityCodeInput)) {
			// 取得错误码文本
			errorMessage = CommonUtil
					.getString(R.string.identifying_code_not_empty);
			ToastUtils.showToast(errorMessage);
			return result;
		}

		// If no code has been received yet, securityCode is blank and any input is rejected with
		// the code-error message.
		if(!CommonUtil.isBlank(securityCode)) {
			// This is an exact, case-sensitive string comparison with the code the server
			// returned.
			if(securityCode.equals(securityCodeInput)){
				result = true;
				return result;
			}else {
				errorMessage = CommonUtil.getString(R.string.identifying_code_error);
				ToastUtils.showToast(errorMessage);
			}
		}else {
			// 取得错误码文本
			errorMessage = CommonUtil
					.getString(R.string.identifying_code_error);
			ToastUtils.showToast(errorMessage);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_modify_pay_password);
		isModifyMode = getIntent().getBooleanExtra("isModifyMode",true);
		// 获取已绑定的手机号
		UserInfoManager2 userInfoManager2 = UserInfoManager.getInstance().getUserInfoManager2();
		UserBaseInfoBean user = userInfoManager2.getUserBaseInfo(UserSession.getUserId());
        // Read before initView so it can be prefilled into the phone field there.
        boundPhone = user.getPhone();
		initView();
	}

	private void initView() {
		initHeadView();
		headLayout.setBackgroundResource(R.color.common_base_head);
		backImage.setImageResource(R.drawable.annet_nav_back_black);
		rightView.setVisibility(View.INVISIBLE);
		UiUtils.setTextSafe(titleText, CommonUtil.getString(R.string.modify_pay_password));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		backImage.setOnClickListener(this);
		sendCodeButton = (Button) findViewById(R.id.btn_account_security_identifying);
		sendCodeButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.btn_account_modify_password);
		submitButton.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_account_identify_phone);
		codeEdit = (EditText) findViewById(R.id.et_account_security_identify_code);
		// Send stays disabled until the phone field has text; onTextChanged toggles it.
		sendCodeButton.setEnabled(false);
		phoneEdit.addTextChangedListener(this);
		codeEdit.addTextChangedListener(this);
		
		newPasswordEdit = (EditText) findViewById(R.id.et_account_new_password);
		newPasswordEdit.addTextChangedListener(this);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_account_confirm_password);
		confirmPasswordEdit.addTextChangedListener(this);

		// 非修改模式
		if (!isModifyMode){
			// Hiding these rows matches the non-modify submit path, which skips checkPhoneAndCode.
			findViewById(R.id.ll_modify_pay_identify_code).setVisibility(View.GONE);
			findViewById(R.id.ll_modify_pay_phone).setVisibility(View.GONE);
			submitButton.setText(CommonUtil.getString(R.string.submit));
		}else {
			// 填入已绑定的手机号
			if(!CommonUtil.isBlank(boundPhone)){
				// The watcher is already attached, so this setText fires onTextChanged and enables
				// the send button.
				phoneEdit.setText(boundPhone);
			}
		}

		
	}
	@Override
	protected void onDestroy() {
		// Cancelling here stops onTick and onFinish from touching the button after the activity is
		// destroyed.
		if (countDown != null) {
			countDown.cancel();
		}
		super.onDestroy();
	}

	private boolean isValidPhone(String inputtext) {
		// Requires exactly 11 digits: a leading 1, a second digit from 3 to 9, a third digit that
		// is any digit except 4 when the second is 5, then 8 more digits. For example, 13812345678
		// matches, while 15412345678 and 12012345678 do not.
		String patternString = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9])|(16[0-9])|(17[0-9])|(19[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(patternString);
		Matcher m = p.matcher(inputtext);
		return m.matches();
	}
	
	/**
	 * An inner class, so its callbacks can reach sendCodeButton directly.
	 */
	class CodeCountDownTimer extends CountDownTimer{
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// When the countdown ends, clicks are allowed again and the label changes to the
			// re-get text without a number.
			sendCodeButton.setClickable(true);
			sendCodeButton.setText(CommonUtil.getString(R.string.re_get_identify_code));
			sendCodeButton.setBackgroundResource(R.drawable.shape_register_identify_focus_btn);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time, so 59400 ms shows 59 after the label
			// text.
			sendCodeButton.setClickable(false);
			sendCodeButton.setText(CommonUtil.getString(R.string.re_get_identify_code)+millisUntilFinished/1000);
			sendCodeButton.setBackgroundResource(R.drawable.shape_register_identify_normal_btn);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Send availability follows the phone field alone.
		if (phoneEdit.length() == 0 ) {
			sendCodeButton.setEnabled(false);
		} else {
			sendCodeButton.setEnabled(true);
		}
		// This branch only enables submit; nothing in this method disables it.
		if (phoneEdit.length() != 0 && codeEdit.length() != 0) {
			submitButton.setEnabled(true);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * 设置新密码
	 */
	private void handleSetPasswordResponse(JSONObject response){
		LogUtils.logWithTag(AccountModifyPasswordPresenter.class, response.toString());
		Type responseType = new TypeToken<ResponseMessage<Object>>(){}.getType();
		ResponseMessage<Object> res = JsonUtils.parseResponse(response, responseType);
		// Only the code "OK" is checked here; the message is ignored, unlike the bind screen.
		if(res.getCode().equals("OK")){
			ToastUtils.showToast(CommonUtil.getString(R.string.set_password_success));
			AccountModifyPayPasswordActivity.this.finish();
		}else {
			ToastUtils.showToast(CommonUtil.getString(R.string.set_password_fail));
		}
	}

	/**
	 * 设置新支付密码
	 */
	private void setPayPassword(String newPassword) {
		String url = ServerUrls.getAppUrl()+ "/users/setPayPassword";
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("userId", UserSession.getUserId());
		// The password is sent only as the output of CommonUtil.md5Hex, never as the typed text.
		parameter.put("payPassword", CommonUtil.md5Hex(newPassword));
		VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
			handleSetPasswordResponse(response);
		}, error ->{
			// On a network error a net_error toast is shown and the activity stays open.
			LogUtils.handleVolleyError(error);
			ToastUtils.showToast(CommonUtil.getString(R.string.net_error));
		},parameter);
	}
}

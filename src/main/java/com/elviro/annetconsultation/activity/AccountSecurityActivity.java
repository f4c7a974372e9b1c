/*
 * Hub screen for account security. It shows the bound phone and opens the change-phone,
 * change-password and pay-password screens. onResume reloads the phone and openId from the cached
 * profile each time the screen returns, so a number bound in AccountInstantIdentifyActivity
 * appears on return. Both password entries show a toast and stop when the account has an openId
 * but no bound phone. The pay-password entry first posts to checkBalances. The reply decides
 * whether AccountModifyPayPasswordActivity opens in modify mode.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordActivity;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户安全Activity
 *
 */
public class AccountSecurityActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView boundPhoneText;// 绑定的手机号码
	private Button instantIdentifyButton;
	private View modifyPasswordLayout,modifyPayPasswordLayout;
	/**
	 * Both are refreshed in onResume and read by the click guards.
	 */
	private String boundPhone,openId;// 绑定的手机号码,openId


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_basehead_back:
			// 返回键
			finish();
			break;
		case R.id.btn_account_instant_identifying:
			// 去更换手机号
			Intent intent = new Intent(this, AccountInstantIdentifyActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_account_security_modify_password:
		    // The guard blocks only when openId is set and the phone is blank; an account without
		    // an openId passes even with no phone.
		    if(!CommonUtil.isBlank(openId) && CommonUtil.isBlank(boundPhone)){
				ToastUtils.showToast("请先验证手机号码");
				return;
			}
			// 修改密码
			Intent intentMdifyPassword = new Intent(this, AccountModifyPasswordActivity.class);
			startActivity(intentMdifyPassword);
			break;
		case R.id.ll_account_security_modify_pay_password:
			if(!CommonUtil.isBlank(openId) && CommonUtil.isBlank(boundPhone)){
				ToastUtils.showToast("请先验证手机号码");
				return;
			}
			// 查询用户是不是修改模式
			checkBalances();
			break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_security);
		initView();
	}

	private void initView() {
		initHeadView();
		headLayout.setBackgroundResource(R.color.common_base_head);
		backImage.setImageResource(R.drawable.annet_nav_back_black);
		rightView.setVisibility(View.INVISIBLE);
		UiUtils.setTextSafe(titleText, CommonUtil.getString(R.string.account_secure));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		backImage.setOnClickListener(this);
		boundPhoneText = (TextView) findViewById(R.id.tv_account_bound_phone);
		instantIdentifyButton = (Button) findViewById(R.id.btn_account_instant_identifying);
		instantIdentifyButton.setBackgroundResource(ThemeResources.getButtonSelector());
		instantIdentifyButton.setOnClickListener(this);
		// The button starts hidden; onResume changes only its text.
		instantIdentifyButton.setVisibility(View.GONE);
		modifyPasswordLayout = findViewById(R.id.ll_account_security_modify_password);
		modifyPasswordLayout.setOnClickListener(this);
		modifyPayPasswordLayout = findViewById(R.id.ll_account_security_modify_pay_password);
		modifyPayPasswordLayout.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 获取已绑定的手机号
		UserInfoManager2 userInfoManager2 = UserInfoManager.getInstance().getUserInfoManager2();
		UserBaseInfoBean user = userInfoManager2.getUserBaseInfo(UserSession.getUserId());
		// Reloading on every resume picks up a phone saved by the bind screen.
		boundPhone = user.getPhone();
		openId = user.getOpenId();
		// When the phone is blank, the label keeps its layout text.
		if(!CommonUtil.isBlank(boundPhone)){
			// 显示已绑定的手机号
			boundPhoneText.setText(CommonUtil.maskPhone(boundPhone));
			instantIdentifyButton.setText("更改号码");
		}
	}

	/**
	 * 查询用户是不是修改模式
	 */
	private void checkBalances (){
		String url = ServerUrls.getAppUrl()+ "/users/checkBalances";
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("userId", UserSession.getUserId());
		VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
			handleCheckBalancesResponse(response);
		}, error ->{
			// A failure is only logged, and no screen opens.
			LogUtils.handleVolleyError(error);
		},parameter);
	}

	/**
	 * 查询用户是不是修改模式 返回触发
	 */
	private void handleCheckBalancesResponse(JSONObject response){
		LogUtils.logMessage(response.toString());
		Type responseType = new TypeToken<ResponseMessage<Object>>(){}.getType();
		ResponseMessage<Object> res = JsonUtils.parseResponse(response, responseType);
		// A non-OK reply is ignored without a toast.
		if(res.getCode().equals("OK")){
			//发起设置密码页面
			Intent intent = new Intent(this, AccountModifyPayPasswordActivity.class);
			String payPassword = JsonUtils.getJsonValue(JsonUtils.toJson(res.getData()), "payPassword");
			// payPassword "0" opens the screen with isModifyMode false, which hides the phone and
			// code rows. Any other value, such as "1", opens it in modify mode.
			intent.putExtra("isModifyMode",!payPassword.equals("0"));
			startActivity(intent);
		}
	}
}

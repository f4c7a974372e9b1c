/*
 * Registers the device with an activation code. It reduces the code from the Bundle to an
 * 8-character value, posts it with app and device details to "/mobile/v1/regwithauthcode", and on
 * status 200 stores the returned user, token and policy. These go to CertStore under the returned
 * MSSP id, to ConfigStore as the current MSSP id and app policy, and to SessionStore for the
 * caller. For request codes 2201 or 1004 it chains into CertRequestTask on a new worker thread;
 * otherwise it sends 2114.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.card.tasks.SignetCore;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.CryptoUtil;
import app.pin.ui.DeviceInfo;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.auth.store.CertStore;
import app.api.dto.ActivationWrapper;
import app.sign.model.AppPolicy;
import app.api.dto.ActiveCodeBody;
import app.api.dto.PolicyResponse;
import app.api.message.ApiResponse;
import app.sdk.core.client.api.net.RegisterRequest;

import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;

/**
 * 注册任务
 */
public final class RegisterTask2 implements CacheConfig, Runnable {
	private RegisterRequest registerRequest = new RegisterRequest();
	private ApiResponse registerResponse;
	private Context context;
	private Handler handler;
	private String activeCode;
	private Bundle bundle;

	public RegisterTask2(Context context, Handler handler, Bundle bundle) {
		this.context = context;
		this.handler = handler;
		this.bundle = bundle;
		AuthPopups.showLoading(context);
	}

	@Override
	public final void run() {
		// Looper.prepare throws if the thread already has a Looper, so each run must start on a
		// fresh thread.
		Looper.prepare();

		try {
			String code = bundle.getString("BUNDLE_KEY_ACTIVE_CODE");
			// A code of exactly 8 characters is used as is, and any other length is treated as an
			// encoded form. A missing code makes length() throw, which the catch below reports as
			// 0x81200001.
			if (code.length() != 8) {
				// First form: JSON whose activeCode field is XOR-decoded. If the decoded text is
				// not 8 characters, it is parsed again as ActivationWrapper JSON.
				ActiveCodeBody activeCodeVO = JsonUtil.fromJson(code, ActiveCodeBody.class);
				if(activeCodeVO != null) {
					code = CryptoUtil.xorDecode(activeCodeVO.getActiveCode());
					if(code.length() == 8) {
						activeCode = code;
					} else {
						ActivationWrapper activationRequestVO = JsonUtil.fromJson(code, ActivationWrapper.class);
						if(activationRequestVO == null) {
							throw new Exception("激活码格式错误");
						}
						activeCode = activationRequestVO.getActiveCode();
					}
				} else {
					// Second form: the whole string is XOR-decoded. A blank or non-8-character
					// result is parsed as ActivationWrapper JSON; otherwise the decoded text is
					// the code.
					String sActiveCode = CryptoUtil.xorDecode(code);
					if(HexUtil.isBlank(sActiveCode) || sActiveCode.length() != 8) {
						ActivationWrapper activationVO = JsonUtil.fromJson(sActiveCode, ActivationWrapper.class);
						if(activationVO == null) {
							throw new Exception("激活码格式错误");
						}
						activeCode = activationVO.getActiveCode();
					} else {
						activeCode = sActiveCode;
					}
				}

				registerRequest.setActiveCode(activeCode);
			} else {
				registerRequest.setActiveCode(code);
			}

			registerRequest.setAppId(SignetCore.getInstance().getAppId());
			registerRequest.setDeviceKey(DeviceInfo.getDeviceKey(context));
			registerRequest.setVersion("1.0.1");
			registerRequest.setOsVersion(DeviceInfo.getOsVersion());
			registerRequest.setModel(DeviceInfo.getModel());
			registerRequest.setExtra("");

			String url = "/mobile/v1/regwithauthcode";
			// The body is sent as a JSON string built from registerRequest.
			registerResponse = HttpClient.post(context, url, JsonUtil.toJson(registerRequest), ApiResponse.class);
			// Only status 200 counts as success. Any other status stores the server's message
			// under ERR_MSG and sends 2111.
			if (registerResponse.getStatus() == 200) {
				String mspId = (String)registerResponse.getData().get("msspId");
				String name = (String)registerResponse.getData().get("name");
				String phone = (String)registerResponse.getData().get("mobile");
				String token = (String)registerResponse.getData().get("accessToken");
				
				// The policy arrives as a JSON string inside data, so it is parsed on its own.
				// Only its inner policy is kept, re-wrapped in AppPolicy below.
				PolicyResponse policyRes = JsonUtil.fromJson((String)registerResponse.getData().get("policy"), PolicyResponse.class);
				String apppolicy = JsonUtil.toJson(policyRes.getPolicy());
				Log.e("", "");
				
				CertStore.getInstance(context).clearMssp(mspId);

				//mssp基本信息
				CertStore.getInstance(context).putValue(mspId, "_USER_PHONE", phone);
				CertStore.getInstance(context).putValue(mspId, "_USER_NAME", name);
				CertStore.getInstance(context).putValue(mspId, "_TOKEN", token);
				
				//写入客户端当前应用策略	
				AppPolicy appPolicy = new AppPolicy();
				appPolicy.setPolicy(policyRes.getPolicy());
				ConfigStore.writeConfig(context, "APP_POLICY", JsonUtil.toJson(appPolicy));
				
				//当前激活用户msspId存储
				ConfigStore.writeConfig(context, "CURRENT_MSSP_ID", mspId);

				SessionStore.sessionData.put("USER_MSSPID", mspId);
				SessionStore.sessionData.put("USER_MOBILE", phone);
				SessionStore.sessionData.put("USER_NAME", name);
				
				if(2201 == bundle.getInt("BUNDLE_KEY_REQ_CODE")
						|| 1004 == bundle.getInt("BUNDLE_KEY_REQ_CODE")) {
					String pin = bundle.getString("BUNDLE_KEY_GEN_CERT_PIN");
					// CertRequestTask runs on its own thread, so this run's finally dismisses the
					// loading popup before that task finishes.
					SignetCossApiActivity.workerThread = new Thread(new CertRequestTask(context, handler, pin));
					SignetCossApiActivity.workerThread.start();
				} else {
					AuthResults.sendMessage(2114, null, handler);
				}
			} else {
				SessionStore.sessionData.put("ERR_CODE", "0x81200001");
				SessionStore.sessionData.put("ERR_MSG", registerResponse.getMessage());  
				AuthResults.sendMessage(2111, null, handler);
			}
		} catch (Exception e) {
			// Other exceptions, including the format errors thrown above, are wrapped with code
			// 0x81200001.
			if (e instanceof SignetException) {
				AuthResults.sendError((SignetException) e, handler);
			} else {
				AuthResults.sendError(new SignetException("0x81200001", e.getMessage()), handler);
			}
		} finally {
			AuthPopups.dismissLoading();
		}

		// Calling quitSafely before loop makes loop return once the messages already due are
		// handled, so the thread ends instead of blocking.
		Looper.myLooper().quitSafely();
		Looper.loop();
	}
}

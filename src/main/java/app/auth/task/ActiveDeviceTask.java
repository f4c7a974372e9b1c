/*
 * Activates the device for a user on a worker thread: it builds an ActiveDeviceRequest from device
 * info and the user fields in the Bundle, posts it to m2/activedevice, and spreads the response
 * across ConfigStore, SessionStore and the per-mssp CertStore before reporting 2114 to the
 * Handler. The msspId and token saved here are what the other tasks in this package read back
 * through CURRENT_MSSP_ID and _TOKEN. The constructor opens the loading popup and run() closes it
 * in its finally block.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.model.entity.EnterpriseInfo;
import app.model.entity.UserInfo;
import app.model.message.ActiveDeviceRequest;
import app.model.message.ActiveDeviceResponse;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.auth.store.CertStore;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;

public final class ActiveDeviceTask implements CacheConfig,Runnable {
	private Handler handler;
	private Context context;
	private Bundle bundle;

	public ActiveDeviceTask(Context ctx,Handler h,Bundle data) {
		this.bundle = data;
		this.context = ctx;
		this.handler = h;
		AuthPopups.showLoading(ctx);
	}

	@Override
	public final void run() {
		// Prepares a Looper for this worker thread. Looper.loop() below handles the messages
		// queued so far and then returns.
		Looper.prepare();

		try {
			ActiveDeviceRequest request = new ActiveDeviceRequest();
			request.setDeviceInfo(AuthResults.getDeviceInfo(context));

			UserInfo user = new UserInfo();
			user.setName(bundle.getString("BUNDLE_KEY_USER_NAME"));
			user.setCardNumber(bundle.getString("BUNDLE_KEY_USER_CARDNUMBER"));
			user.setCardType(bundle.getString("BUNDLE_KEY_CARD_TYPE"));
			request.setUserInfo(user);

			String orgId = bundle.getString("BUNDLE_KEY_ENTER_ORG");
			// A blank org id selects a personal account; any non-blank value makes the request an
			// enterprise one carrying that id in EnterpriseInfo.
			if (HexUtil.isBlank(orgId)) {
				request.setAccountType("PERSONAL");
			} else {
				request.setAccountType("ENTERPRISE");
				EnterpriseInfo ent = new EnterpriseInfo();
				ent.setOrgId(orgId);
				request.setEnterpriseInfo(ent);
			}

			ActiveDeviceResponse response = HttpClient.post(context, "m2/activedevice", JsonUtil.toJson(request), ActiveDeviceResponse.class);
			ConfigStore.writeConfig(context, "APP_POLICY", response.getPolicy());
			ConfigStore.writeConfig(context, "CURRENT_MSSP_ID", response.getMsspId());
			SessionStore.sessionData.put("USER_MSSPID", response.getMsspId());
			SessionStore.sessionData.put("USER_MOBILE", response.getMobile());
			// The cache for this msspId is cleared before the new phone, name, ID number and token
			// are written, so stale values from an earlier activation are dropped and the fresh
			// ones are not wiped.
			CertStore.getInstance(context).clearCache(response.getMsspId());
			CertStore.getInstance(context).putValue(response.getMsspId(), "_USER_PHONE", response.getMobile());

			/** 保存用户信息 */
			CertStore.getInstance(context).putValue(response.getMsspId(), "_USER_NAME", bundle.getString("BUNDLE_KEY_USER_NAME"));
			CertStore.getInstance(context).putValue(response.getMsspId(), "_ID_CARD_NUM", bundle.getString("BUNDLE_KEY_USER_CARDNUMBER"));
			CertStore.getInstance(context).putValue(response.getMsspId(), "_TOKEN", response.getToken());
			AuthResults.sendResult(2114, null, handler);

		} catch (SignetException e1) {
			// Only SignetException is caught here; other runtime exceptions still pass through
			// finally, which dismisses the popup, and then leave run().
			AuthResults.sendError(e1, handler);
		} finally {
			AuthPopups.dismissLoading();
		}
		// Queuing the quit on this thread's own Looper is what lets loop() return; without it the
		// worker thread would stay blocked in loop().
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		});
		Looper.loop();
	}
}

/*
 * Runs on a worker thread to request a challenge signature. It reads the current MSSP id and the
 * app policy from ConfigStore, fetches that id's token from CertStore, and posts a
 * ChallengeRequest carrying the token to "m2/reqchallengesign". The constructor shows the loading
 * popup, and run's finally dismisses it whether the post succeeds or fails. A SignetException goes
 * to the handler through AuthResults.sendError.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.auth.store.CertStore;
import app.sign.model.AppPolicy;
import app.sdk.core.client.api.component.impl.model.remote.ChallengeBase;
import app.sdk.core.client.api.component.impl.model.remote.ChallengeRequest;
import app.model.message.AddSignResult;

/**
 * 挑战签名任务
 */
public final class ChallengeSignTask implements CacheConfig, Runnable {
	private Context context;
	private Handler handler;

	public ChallengeSignTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		AuthPopups.showLoading(context);
	}

	@Override
	public final void run() {

		try {
			String curMsspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");

			String appPolicy = ConfigStore.readConfig(context, "APP_POLICY");
			AppPolicy policy = JsonUtil.fromJson(appPolicy, AppPolicy.class);
			// Tokens are kept per MSSP id under "_TOKEN", the same entry RegisterTask2 writes on a
			// successful registration.
			String token = CertStore.getInstance(context).getValue(curMsspId, "_TOKEN");

			ChallengeRequest request = new ChallengeBase();

			request.setToken(token);

			AddSignResult addSignRes = HttpClient.post(context, "m2/reqchallengesign", JsonUtil.toJson(request), AddSignResult.class);
		} catch (SignetException e) {
			AuthResults.sendError(e, handler);
		} finally {
			AuthPopups.dismissLoading();
		}
	}
}

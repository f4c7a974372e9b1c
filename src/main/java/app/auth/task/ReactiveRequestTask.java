/*
 * Sends a re-activation request carrying device info and the current MSSP id to "m/reactive" and
 * does not read the response. It has no handler and shows no popup, so a failure is only printed
 * and the caller receives no result.
 */
package app.auth.task;

import android.content.Context;

import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.sdk.core.client.api.component.impl.model.remote.ReactiveRequest;
import app.sdk.core.client.api.component.impl.model.remote.ReactiveResponse;

/**
 * 重激活任务
 */
public final class ReactiveRequestTask implements Runnable {
	private Context context;

	public ReactiveRequestTask(Context context) {
		this.context = context;
	}
	
	@Override
	public final void run() {
		try {
			ReactiveRequest request = new ReactiveRequest();
			request.setDeviceInfo(AuthResults.getDeviceInfo(context));
			request.setMsspId(ConfigStore.readConfig(context, "CURRENT_MSSP_ID"));

			HttpClient.post(context, "m/reactive", request, ReactiveResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

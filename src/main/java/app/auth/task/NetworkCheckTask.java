/*
 * Checks whether the service is reachable for the configured app secret and reports the outcome to
 * the caller's handler as message 2111 (unreachable) or 2112 (reachable). The constructor shows
 * the loading popup and run dismisses it in finally.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.card.tasks.SignetCore;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.HttpClient;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;

/**
 * 网络检测任务
 */
public final class NetworkCheckTask implements Runnable {
	private Handler handler;

	public NetworkCheckTask(Context context, Handler handler) {
		this.handler = handler;
		AuthPopups.showLoading(context);
	}

	@Override
	public final void run() {
		try {
			boolean network = HttpClient.isReachable(SignetCore.getInstance().getAppSecret());
			if (!network) {
				// The failure details go into the shared SessionStore map before the message is
				// sent, so the receiver reads ERR_CODE and ERR_MSG when it handles 2111.
				SessionStore.sessionData.put("ERR_CODE", "0x18000002");
				SessionStore.sessionData.put("ERR_MSG", "网络不可用，请检查网络设置");
				AuthResults.sendMessage(2111, null, handler);
			} else {
				AuthResults.sendMessage(2112, null, handler);
			}
		} catch (Exception e) {
			// Any exception is wrapped, not only SignetException, so the handler gets an error
			// message instead of no reply.
			AuthResults.sendError(new SignetException(e.getMessage()), handler);
		} finally {
			AuthPopups.dismissLoading();
		}
	}
}

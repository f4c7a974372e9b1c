/*
 * Uploads the captured face image: run() loads the file whose path is in TEMP_BESTFACE_PATH,
 * shrinks and recompresses it, converts it to text with HexUtil and posts it with the current
 * token to m2/uploadliveimage. The response is not read and nothing is sent to the Handler on
 * success; only SignetException failures reach it.
 */
package app.auth.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.model.message.RemoveDeviceResponse;
import app.model.message.SignFileRequest;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.ImageUtil;
import app.auth.store.CertStore;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;

public final class BestFaceUploadTask implements CacheConfig, Runnable {
	private Handler handler;
	private Context context;

	public BestFaceUploadTask(Context ctx, Handler h) {
		this.context = ctx;
		this.handler = h;
		AuthPopups.showLoading(ctx);
	}

	@Override
	public final void run() {
		try {
			// The path must be set in tempStore before run(); decoding uses 1600 by 1600 bounds in
			// RGB_565, then JPEG compression at quality 70.
			String facePath =  SessionStore.tempStore.get("TEMP_BESTFACE_PATH");
			
			//(1)图片大小压缩处理
			byte[] imageStream=ImageUtil.compressBitmap(ImageUtil.applyOrientation(ImageUtil.readBitmap(facePath),
					ImageUtil.decodeScaled(facePath,1600,1600,Bitmap.Config.RGB_565)),Bitmap.CompressFormat.JPEG,70);
			//得到以base64存储的图片块
			String imageData = HexUtil.toText(imageStream);

			String msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
			String token = CertStore.getInstance(context).getValue(msspId, "_TOKEN");

			//(2)uploadliveimage
			String removeDeviceUrl = "m2/uploadliveimage";
			SignFileRequest request = new SignFileRequest();
			request.setImageData(imageData);
			request.setToken(token);
			HttpClient.post(context, removeDeviceUrl, request, RemoveDeviceResponse.class);

		} catch (SignetException e1) {
			AuthResults.sendError(e1, handler);
		} finally {
			AuthPopups.dismissLoading();
		}
	}
}

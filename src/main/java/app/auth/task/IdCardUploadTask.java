/*
 * Uploads identity card images: run() decodes the front and back images held in
 * SessionStore.userInfo with HexUtil.toBytes, writes them to files under the app's files
 * directory, uploads the front-side file to m2/uploadfile, deletes both files and parses the reply
 * into UploadFileResponse. Nothing is sent to the Handler on success; any exception is wrapped and
 * reported through AuthResults.sendError.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.model.message.UploadFileResponse;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.FileUtils;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.ImageUtil;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;

public final class IdCardUploadTask implements CacheConfig, Runnable {
	private Handler handler;
	private Context context;

	public IdCardUploadTask(Context ctx, Handler h) {
		this.context = ctx;
		this.handler = h;
		AuthPopups.showLoading(ctx);
	}

	@Override
	public final void run() {
		Looper.prepare();
		String frontSidePath, backSidePath;
		try {
			
			/**
			 * 身份证影像上传
			 */
			frontSidePath = context.getFilesDir().getPath() + "/TEMP_USER_IDCARD_INFOSIDE.jpg";
			backSidePath = context.getFilesDir().getPath() + "/TEMP_USER_IDCARD_FLAGSIDE.jpg";
			
			//(1)  保存base64文件
			byte[] idFrontFile = HexUtil.toBytes(SessionStore.userInfo.get("USER_ID_CARD_INFOSIDE_IMGBASE64"));
			byte[] idBackFile = HexUtil.toBytes(SessionStore.userInfo.get("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
			FileUtils.writeFile(idFrontFile, frontSidePath);
			FileUtils.writeFile(idBackFile, backSidePath);
			
			//(3)  上传
			String upfileUrl = "m2/uploadfile";
			String frontFileToken = HttpClient.uploadFile(upfileUrl,frontSidePath);
			
			//(2) 删除图片文件
			ImageUtil.deleteFile(frontSidePath);
			ImageUtil.deleteFile(backSidePath);

			//(4)  解析UploadFileResponse
			UploadFileResponse fileResponse = JsonUtil.fromJson(frontFileToken,UploadFileResponse.class);


		} catch (Exception e) {
			AuthResults.sendError(new SignetException(e.getMessage()), handler);
		} finally {
			AuthPopups.dismissLoading();
		}

		// Because quitSafely is called before loop(), loop() delivers only messages already due
		// and then returns, so the thread does not block after the upload.
		Looper.myLooper().quitSafely();
		Looper.loop();
	}
}

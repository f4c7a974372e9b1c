/*
 * Sets up the Tencent IM SDK in the app's main process and connects its callbacks to the rest of
 * the app. A forced logout opens an offline screen. An expired sig and each connection change are
 * posted on the EventBus. All three connection callbacks write the shared static
 * IMConfig.connected flag. The singleton TencentMessageHandler is registered both as the refresh
 * listener and as the message listener.
 */
package com.elviro.annetconsultation.tencent.im;

import android.content.Context;
import android.content.Intent;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.OffLineActivity;
import com.elviro.annetconsultation.engine.event.TimConnectionStatusEvent;
import com.elviro.annetconsultation.engine.event.SigExpiredEvent;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.session.SessionWrapper;

import org.greenrobot.eventbus.EventBus;

/**
 * 即时通信初始化
 */
public class IMInitializer{
	/**
	 * 初始化即时通信SDK
	 */
	public static void init(Context context, int iSdkAppId, int iAccType){
		Context applicationContext = context.getApplicationContext();
		// Only the main process configures the SDK. Any other process of the same app just logs
		// and skips the whole setup.
		if (SessionWrapper.isMainProcess(applicationContext)) {
			//SDK设置
			final TIMSdkConfig initSdkConfiguration = new TIMSdkConfig(iSdkAppId);
			initSdkConfiguration.enableLogPrint(false);
			//初始化即时通信
			final TIMManager manager = TIMManager.getInstance();
			manager.init(applicationContext, initSdkConfiguration);
			// All status, connection, group and refresh listeners are collected in one
			// TIMUserConfig, which is handed to the manager once it is fully built.
			final TIMUserConfig timUserConfig = new TIMUserConfig()
					.setUserStatusListener(new TIMUserStatusListener() {
										//被踢下线
										@Override
										public void onForceOffline() {
											LogUtils.logMessage("强制下线！");
											//被踢下线
											Intent intent = new Intent();
											// The callback has no Activity, so the application
											// context starts the screen. Starting from a
											// non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
											// and EXCLUDE_FROM_RECENTS keeps the offline screen
											// out of the recents list.
											intent.setClass(CCPApplication.getInstance(), OffLineActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
											CCPApplication.getInstance().startActivity(intent);
										}
										//票据过期
										@Override
										public void onUserSigExpired() {
											String mess = "票据过期，需要监听重新获取票据登录";
											LogUtils.logMessage(mess);
											// The text is posted as a SigExpiredEvent. Fetching a new
											// sig and logging in again is left to subscribers.
											EventBus.getDefault().post(new SigExpiredEvent(mess));
										}
									})
					// 网络连接监听
					.setConnectionListener(new TIMConnListener() {
						//网络已连接
						@Override
						public void onConnected() {
							// Only onConnected sets the flag to true. Disconnection and Wi-Fi
							// authentication both reset it to false.
							IMConfig.connected = true;
							LogUtils.logMessage("通讯模块连接成功");
							// TimConnectionStatusEvent codes: 0 connected, 1 disconnected, 2 Wi-Fi needs auth.
							// Login uses 3, 4 and 5.
							EventBus.getDefault().post(new TimConnectionStatusEvent(0));
						}
						//网络断开连接
						@Override
						public void onDisconnected(int i, String s) {
							IMConfig.connected = false;
							LogUtils.logMessage("通讯模块断开连接");
							EventBus.getDefault().post(new TimConnectionStatusEvent(1));
						}
						//WIFI需要认证
						@Override
						public void onWifiNeedAuth(String s) {
							LogUtils.logMessage("WIFI 需要认证：" + s);
							IMConfig.connected = false;
							EventBus.getDefault().post(new TimConnectionStatusEvent(2));
						}
					}).setGroupEventListener(elem -> {})
					.setRefreshListener(TencentMessageHandler.getInstance());

			timUserConfig.enableReadReceipt(true);
			manager.setUserConfig(timUserConfig);
			//设置回调
			manager.removeMessageListener(TencentMessageHandler.getInstance());
			manager.addMessageListener(TencentMessageHandler.getInstance());
		} else {
			String mess = "未初始化ILive,原因是:必须在主线程初始化ILive";
			LogUtils.logMessage(mess);
		}
	}


}

package com.elviro.annetconsultation.tencent.im;

import android.content.Intent;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.engine.event.TimConnectionStatusEvent;
import com.elviro.annetconsultation.engine.event.UnreadGroupMessagesHolder;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.MessageStore;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.IMIntentService;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Vector;

/**
 * 通讯模块登录管理类
 */
public class IMLoginManager{
	/**
	 * One shared callback is used for all read marks. Failures are only logged.
	 */
	private static final TIMCallBack readReceiptCallback = new TIMCallBack()
	{
		@Override
		public void onError(int i, String s) {
			LogUtils.logMessage("设置已读消息失败" + i + "," + s);
		}

		@Override
		public void onSuccess() {

		}
	};
    /**
     * 登录失败重试次数
     */
	private static int retryCount = 0;
    /**
     * 开启直播登录流程
     * @param id 用户身份
     * @param sig 经过加密的用户身份
     */
	public static void login2(final String id,final String sig){
		// connected is set true before the login result arrives. onError sets it back to false.
		markConnected();
		LogUtils.logMessage("iLive登陆, id:" + id);
		// Code 3 means login started, 4 success, 5 failure.
		EventBus.getDefault().post(new TimConnectionStatusEvent(3));
		TIMManager.getInstance().login(id, sig, new TIMCallBack() {
			@Override
			public void onError(int i, String s) {
				EventBus.getDefault().post(new TimConnectionStatusEvent(5));
				LogUtils.logMessage("iLive登陆失败, errCode:" + i + ", errMsg" + s);
				// The count allows 5 immediate retries, so a run has at most 6 attempts, with no
				// delay between them.
				if (retryCount < 5) {
					LogUtils.logMessage("iLive登陆失败尝试" + retryCount);
					retryCount++;
					IMLoginManager.login2(id, sig);
				}
				// This runs whether or not a retry was issued above.
				IMLoginManager.resetConnectionState();
			}

			@Override
			public void onSuccess() {

				EventBus.getDefault().post(new TimConnectionStatusEvent(4));
				LogUtils.logMessage("iLive登陆:IM登录成功！！！");
				// Resetting here gives a later failure a fresh set of 5 retries.
				retryCount = 0;
				IMLoginManager.notifyLoginSuccess();
				// The service is started after every successful login, retries included.
				CCPApplication.getInstance().startService(new Intent(CCPApplication.getInstance(), IMIntentService.class));

				final List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
				if (conversations == null) {
					return;
				}
				if (conversations.size() > 0) {
					final MessageStore copyStore = AppManager.getInstance().getMessageStore();
					for (TIMConversation conversation : conversations) {
						if (conversation == null) {
							continue;
						}
						// Only group conversations with unread messages are fetched. The long
						// unread count is cast to int.
						if (conversation.getType() == TIMConversationType.Group) {
							if (conversation.getUnreadMessageNum() > 0) {
								// A null last message makes the fetch start from the newest
								// message.
								conversation.getMessage((int) (conversation.getUnreadMessageNum()), null, new TIMValueCallBack<List<TIMMessage>>() {
									@Override
									public void onSuccess(List<TIMMessage> timMessages) {
										List<TIMMessage> copyMessage = new Vector<TIMMessage>();
										for (TIMMessage message : timMessages) {
											if (message == null) {
												continue;
											}
											final TIMConversation conversation = message.getConversation();
											// Messages whose conversation peer starts with "ZS1_"
											// are not marked read.
											if(conversation != null && !conversation.getPeer().startsWith("ZS1_")){
												conversation.setReadMessage(message, readReceiptCallback);
											}
											String msgId = message.getMsgId();
											// Messages already in the store are still marked read
											// above, but are not posted again.
											if(copyStore.hasMessage(msgId)){
												continue;
											}
											copyMessage.add(message);
										}
										// Nothing is posted when every fetched message was already
										// known.
										if(copyMessage.size()<1){
											return;
										}
										EventBus.getDefault().post(new UnreadGroupMessagesHolder(copyMessage));
									}

									@Override
									public void onError(int i, String s) {
										LogUtils.logMessage("群聊拉去漫游消息"+i+","+s);
									}
								});
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 登录失败后重置连接状态
	 */
	static void resetConnectionState() {
		markDisconnected();
	}

	/**
	 * 登录成功后的通知
	 */
	static void notifyLoginSuccess() {
		onLoginReady();
	}





	private static void onLoginReady() {
	}




	private static void markDisconnected() {
		IMConfig.connected = false;
	}

	private static void markConnected() {
		IMConfig.connected = true;
	}
}

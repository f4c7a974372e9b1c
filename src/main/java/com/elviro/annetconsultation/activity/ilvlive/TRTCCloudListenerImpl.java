/*
 * Receives real-time audio and video events from the TRTC SDK, logs them, and forwards a few to
 * ILVLiveActivity. The activity is held only through a WeakReference, so each forwarding callback
 * fetches it first and skips the call when it has been cleared. Errors also show a toast and, for
 * any code other than -1301, finish the activity. Room entry, a user leaving and a change in a
 * user's video availability are passed to the activity, while the remaining callbacks only log or
 * do nothing.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import android.os.Bundle;

import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class TRTCCloudListenerImpl extends TRTCCloudListener {

    /**
     * Weak, so this listener does not by itself keep the activity from being garbage collected.
     */
    final private WeakReference<ILVLiveActivity> mWefActivity;

    public TRTCCloudListenerImpl(ILVLiveActivity activity) {
        super();
        mWefActivity = new WeakReference<ILVLiveActivity>(activity);
    }

    // 错误通知，音视频出现错误时，会回调此接口
    @Override
    public void onError( int errCode, String errMsg, Bundle extraInfo ) {
        LogUtil.info("实时音视频错误回调  errCode = " + errCode+" errMsg = "+errMsg);
        ToastUtil.showMessage("onError: " + errMsg + "[" + errCode + "]");
        // 除 -1301 以外的错误，退出房间
        if (errCode != -1301) {
            // If the reference has been cleared, the error is only logged and shown as a toast.
            ILVLiveActivity activity = mWefActivity.get();
            if (activity != null) {
                activity.finishActivity();
            }
        }
    }

    // 进房回调
    @Override
    public void onEnterRoom(long elapsed) {
        LogUtil.info("加入房间回调 elapsed = "+elapsed);

        ILVLiveActivity activity = mWefActivity.get();
        if (activity != null) {
            // Room entry is signalled to the activity through onEmptyHook; elapsed is only logged.
            activity.onEmptyHook();
        }
    }

    @Override
    public void onConnectOtherRoom(String userID, int err, String errMsg) {

    }

    @Override
    public void onDisConnectOtherRoom(int err, String errMsg) {

    }

    // 主播加入房间回调
    @Override
    public void onUserEnter(String userId) {
        LogUtil.info( "新的主播加入房间: userId = "+userId);
    }

    // 主播离开房间回调
    @Override
    public void onUserExit(String userId, int reason) {
        LogUtil.info( "主播离开房间: userId = "+userId+" reason = "+reason);

        ILVLiveActivity activity = mWefActivity.get();
        if (activity != null) {
            // The userId and reason from the SDK are passed on unchanged to onUserVideoClosed.
            activity.onUserVideoClosed(userId, reason);
        }
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        LogUtil.info( "onUserSubStreamAvailable: userId = "+userId+" available = "+available);
    }

    // 用户视频画面状态发生变化
    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        LogUtil.info( "新上行的视频流: userId = "+userId+" available = "+available);

        ILVLiveActivity activity = mWefActivity.get();
        if (activity != null) {
            // Both the appearance and the loss of a user's video go through this one call, told
            // apart by available.
            activity.onUserVideoAvailable(userId, available);
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        LogUtil.info( "onUserAudioAvailable: userId = "+userId+" available = "+available);
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        LogUtil.info( "onFirstVideoFrame: userId = "+userId+" streamType = "+streamType+" width = "+width+" height = "+height);
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        ILVLiveActivity activity = mWefActivity.get();
    }

    @Override
    public void onStatistics(TRTCStatistics trtcStatistics) {

    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int totalVolume) {

    }
}

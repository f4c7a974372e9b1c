// Stand-in for Tencent TRTC (com.tencent.liteav:LiteAVSDK_TRTC is served, but its TRTCCloud calls native code that
// does not load here): a call service, so a plain stand-in that lets the call screens run. Entering a room
// succeeds; nobody else is in it, so no remote user or stream ever appears.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private boolean inRoom;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Enters at once: onEnterRoom gets the time taken in ms (a positive value means success). */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        main.post(() -> {
            inRoom = true;
            if (listener != null) {
                listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
        });
    }

    public void exitRoom() {
        main.post(() -> {
            boolean was = inRoom;
            inRoom = false;
            if (was && listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) { }
    public void stopLocalPreview() { }
    public void startRemoteView(String userId, TXCloudVideoView view) { }
    public void stopRemoteView(String userId) { }
    public void startLocalAudio() { }
    public void stopLocalAudio() { }
    public void stopAllAudioEffects() { }
    public void setAudioRoute(int route) { }
    public void switchCamera() { }
    public void setGSensorMode(int mode) { }
    public void setLocalViewRotation(int rotation) { }
    public void setRemoteViewRotation(String userId, int rotation) { }
    public void setRemoteViewFillMode(String userId, int mode) { }
    public void setPriorRemoteVideoStreamType(int type) { }
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { }
    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) { }
    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallParam) { return 0; }
    public void enableCustomVideoCapture(boolean enable) { }
}

// Stand-in for Tencent TRTC (com.tencent.liteav:LiteAVSDK_TRTC is served, but its TRTCCloud calls native code that
// does not load here): a call service, so a plain stand-in that lets the call screens run. Entering a room
// succeeds; nobody else is in it, so no remote user or stream ever appears.
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) { }
    public void onEnterRoom(long result) { }
    public void onExitRoom(int reason) { }
    public void onConnectOtherRoom(String userId, int err, String errMsg) { }
    public void onDisConnectOtherRoom(int err, String errMsg) { }
    public void onUserVideoAvailable(String userId, boolean available) { }
    public void onUserSubStreamAvailable(String userId, boolean available) { }
    public void onUserAudioAvailable(String userId, boolean available) { }
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) { }
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) { }
    public void onStatistics(TRTCStatistics statistics) { }
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) { }
    public void onUserEnter(String userId) { }
    public void onUserExit(String userId, int reason) { }
}

// Stand-in for Tencent TRTC (com.tencent.liteav:LiteAVSDK_TRTC is served, but its TRTCCloud calls native code that
// does not load here): a call service, so a plain stand-in that lets the call screens run. Entering a room
// succeeds; nobody else is in it, so no remote user or stream ever appears.
package com.tencent.trtc;

public class TRTCStatistics {
    public int rtt;
    public int upLoss;
    public int downLoss;
}

// Stand-in for Tencent TRTC (com.tencent.liteav:LiteAVSDK_TRTC is served, but its TRTCCloud calls native code that
// does not load here): a call service, so a plain stand-in that lets the call screens run. Entering a room
// succeeds; nobody else is in it, so no remote user or stream ever appears.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private String userId;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

public class TIMVideoElem extends TIMElem {
    private TIMVideo video = new TIMVideo();
    private TIMSnapshot snapshot = new TIMSnapshot();

    public TIMVideoElem() {
        type = TIMElemType.Video;
    }

    public void setVideo(TIMVideo video) { this.video = video; }
    public TIMVideo getVideoInfo() { return video; }
    public void setSnapshot(TIMSnapshot snapshot) { this.snapshot = snapshot; }
    public TIMSnapshot getSnapshotInfo() { return snapshot; }
    public void setVideoPath(String path) { video.path = path; }
    public String getVideoPath() { return video.path; }
    public void setSnapshotPath(String path) { snapshot.path = path; }
    public String getSnapshotPath() { return snapshot.path; }
}

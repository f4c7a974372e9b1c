// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

public class TIMVideo {
    private String type;
    private long duration;
    String path;

    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setDuaration(long duration) { this.duration = duration; }
    public long getDuaration() { return duration; }
    public String getUuid() { return path; }

    public void getVideo(String savePath, TIMCallBack cb) {
        IMFiles.copy(path, savePath, cb);
    }
}

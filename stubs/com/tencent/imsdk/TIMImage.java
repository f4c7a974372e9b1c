// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

public class TIMImage {
    private final TIMImageType type;
    private final String path;

    TIMImage(TIMImageType type, String path) {
        this.type = type;
        this.path = path;
    }

    public TIMImageType getType() { return type; }
    public String getUrl() { return IMFiles.url(path); }
    public String getUuid() { return path; }

    public void getImage(String savePath, TIMCallBack cb) {
        IMFiles.copy(path, savePath, cb);
    }
}

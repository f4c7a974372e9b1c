// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

public class TIMSnapshot {
    private String type;
    private long width;
    private long height;
    String path;

    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setWidth(long width) { this.width = width; }
    public long getWidth() { return width; }
    public void setHeight(long height) { this.height = height; }
    public long getHeight() { return height; }
    public String getUuid() { return path; }

    public void getImage(String savePath, TIMCallBack cb) {
        IMFiles.copy(path, savePath, cb);
    }
}

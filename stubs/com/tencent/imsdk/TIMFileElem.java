// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

import java.io.File;

public class TIMFileElem extends TIMElem {
    private String path;
    private String fileName;

    public TIMFileElem() {
        type = TIMElemType.File;
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getFileName() { return fileName != null ? fileName : path == null ? null : new File(path).getName(); }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getUuid() { return path; }

    public void getToFile(String savePath, TIMCallBack cb) {
        IMFiles.copy(path, savePath, cb);
    }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level;

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public void setLevel(int level) { this.level = level; }

    /** The original, large and thumbnail forms: here all the same picture. */
    public ArrayList<TIMImage> getImageList() {
        ArrayList<TIMImage> list = new ArrayList<>();
        if (path != null) {
            list.add(new TIMImage(TIMImageType.Original, path));
            list.add(new TIMImage(TIMImageType.Large, path));
            list.add(new TIMImage(TIMImageType.Thumb, path));
        }
        return list;
    }
}

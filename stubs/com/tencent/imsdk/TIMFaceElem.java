// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
    int index;
    byte[] data = new byte[0];

    public TIMFaceElem() {
        type = TIMElemType.Face;
    }

    public int getIndex() { return index; }
    public byte[] getData() { return data; }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk.friendship;

public class TIMFriendPendencyRequest {
    private int timPendencyGetType;
    private long seq;
    private long timestamp;
    private long numPerPage;

    public void setTimPendencyGetType(int type) { timPendencyGetType = type; }
    public void setSeq(long seq) { this.seq = seq; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setNumPerPage(long numPerPage) { this.numPerPage = numPerPage; }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriendPendencyInfo;

import java.util.ArrayList;
import java.util.List;

public class TIMSNSSystemElem extends TIMElem {
    private final int subType;
    private final List<TIMFriendPendencyInfo> pendencies = new ArrayList<>();
    private final List<TIMSNSChangeInfo> changes = new ArrayList<>();

    public TIMSNSSystemElem(int subType) {
        type = TIMElemType.SNSTips;
        this.subType = subType;
    }

    public int getSubType() { return subType; }
    public List<TIMFriendPendencyInfo> getFriendAddPendencyList() { return pendencies; }
    public List<TIMSNSChangeInfo> getChangeInfoList() { return changes; }
}

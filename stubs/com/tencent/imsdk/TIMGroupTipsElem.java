// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMGroupTipsElem extends TIMElem {
    private final String groupId;
    private final String groupName;
    private final int tipsType;
    private final String opUser;

    public TIMGroupTipsElem(String groupId, String groupName, int tipsType, String opUser) {
        type = TIMElemType.GroupTips;
        this.groupId = groupId;
        this.groupName = groupName;
        this.tipsType = tipsType;
        this.opUser = opUser;
    }

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public int getTipsType() { return tipsType; }
    public String getOpUser() { return opUser; }
    public TIMUserProfile getOpUserInfo() { return TIMFriendshipManager.getInstance().profile(opUser); }
    public Map<String, TIMUserProfile> getChangedUserInfo() { return new HashMap<>(); }
}

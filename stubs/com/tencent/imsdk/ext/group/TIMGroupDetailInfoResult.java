// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    private final int resultCode;

    public TIMGroupDetailInfoResult(String groupId, String groupName, String groupType, String groupOwner,
                                    String introduction, String faceUrl, long memberNum, long createTime, int resultCode) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupOwner = groupOwner;
        this.groupIntroduction = introduction;
        this.faceUrl = faceUrl;
        this.memberNum = memberNum;
        this.createTime = createTime;
        this.resultCode = resultCode;
    }

    public int getResultCode() { return resultCode; }
    public String getResultInfo() { return resultCode == 0 ? "" : "group not found"; }
}

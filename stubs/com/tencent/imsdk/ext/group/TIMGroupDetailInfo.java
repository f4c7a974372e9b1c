// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    String groupId;
    String groupName;
    String groupType;
    String groupOwner;
    String groupIntroduction = "";
    String faceUrl = "";
    long memberNum;
    long createTime;

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public String getGroupType() { return groupType; }
    public String getGroupOwner() { return groupOwner; }
    public String getGroupIntroduction() { return groupIntroduction; }
    public String getFaceUrl() { return faceUrl; }
    public long getMemberNum() { return memberNum; }
    public long getCreateTime() { return createTime; }
}

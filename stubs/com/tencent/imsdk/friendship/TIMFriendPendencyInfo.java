// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk.friendship;

public class TIMFriendPendencyInfo {
    private final String fromUser;
    private final String addWording;
    private final String fromUserNickName;

    public TIMFriendPendencyInfo(String fromUser, String addWording, String fromUserNickName) {
        this.fromUser = fromUser;
        this.addWording = addWording;
        this.fromUserNickName = fromUserNickName;
    }

    public String getFromUser() { return fromUser; }
    public String getAddWording() { return addWording; }
    public String getFromUserNickName() { return fromUserNickName; }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

public class TIMSNSChangeInfo {
    private final String identifier;
    private final String nickName;

    public TIMSNSChangeInfo(String identifier, String nickName) {
        this.identifier = identifier;
        this.nickName = nickName;
    }

    public String getIdentifier() { return identifier; }
    public String getUpdateUser() { return identifier; }
    public String getNickName() { return nickName; }
    public String getRemark() { return ""; }
}

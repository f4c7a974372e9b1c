// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private String user;
    String nameCard = "";
    int role;
    long joinTime = System.currentTimeMillis() / 1000;

    public TIMGroupMemberInfo() {
    }

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getNameCard() { return nameCard; }
    public int getRole() { return role; }
    public long getJoinTime() { return joinTime; }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk.friendship;

public class TIMFriendPendencyItem {
    private final String identifier;
    private final String addWording;
    private final String nickname;
    private final long addTime;
    private final int type;

    public TIMFriendPendencyItem(String identifier, String addWording, String nickname) {
        this.identifier = identifier;
        this.addWording = addWording;
        this.nickname = nickname;
        this.addTime = System.currentTimeMillis() / 1000;
        this.type = 1;
    }

    /** type 1: a request to the signed-in user; 2: one it sent. */
    public TIMFriendPendencyItem(String identifier, String addWording, String nickname, long addTime, int type) {
        this.identifier = identifier;
        this.addWording = addWording;
        this.nickname = nickname;
        this.addTime = addTime;
        this.type = type;
    }

    public String getIdentifier() { return identifier; }
    public String getAddWording() { return addWording; }
    public String getNickname() { return nickname; }
    public long getAddTime() { return addTime; }
    public String getAddSource() { return ""; }
    public int getType() { return type; }
}

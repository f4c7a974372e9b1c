// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMUserProfile {
    String identifier = "";
    String nickName = "";
    String faceUrl = "";
    String selfSignature = "";
    int gender;
    long birthday;
    int role;
    int level;
    String location = "";
    Map<String, byte[]> customInfo = new HashMap<>();

    public TIMUserProfile() {
    }

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() { return identifier; }
    public String getNickName() { return nickName; }
    public String getFaceUrl() { return faceUrl; }
    public String getSelfSignature() { return selfSignature; }
    public int getGender() { return gender; }
    public long getBirthday() { return birthday; }
    public int getRole() { return role; }
    public int getLevel() { return level; }
    public String getLocation() { return location; }
    public Map<String, byte[]> getCustomInfo() { return customInfo; }
}

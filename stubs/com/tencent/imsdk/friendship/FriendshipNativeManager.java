// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk.friendship;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;

public class FriendshipNativeManager {
    /** The profile kept for the user (a profile with only the identifier when none was set). */
    public static TIMUserProfile nativeQueryUserProfile(String identifier) {
        return TIMFriendshipManager.getInstance().queryUserProfile(identifier);
    }
}

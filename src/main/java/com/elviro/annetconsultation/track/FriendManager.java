/*
 * FriendCache implements this and counts only rows of friendType "1" as friends.
 */
package com.elviro.annetconsultation.track;

/**
 * 判断是否为好友。
 */
public interface FriendManager {

    boolean hasFriend(String userId);
}

/*
 * Subclass of FriendsBaseInfoDB, handed out by UserInfoManager, whose alias getters and savers
 * forward to inherited methods. hasFriend and clear work on the friendType column directly:
 * hasFriend reads the rows for one user id, and clear deletes rows by type. clearAll removes rows
 * through the inherited delete and delOrgFriends instead.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;

import java.util.Collections;
import java.util.List;

/**
 * 本地保存的好友和机构好友：新版调用处的名称，存取交给 {@link FriendsBaseInfoDB}。
 */
public class FriendCache extends FriendsBaseInfoDB implements FriendManager {

    public FriendCache(Context context) {
        super(context);
    }

    public FriendsBaseInfoBean getFriend(String userId) {
        return getUserBaseInfoByUserId(userId);
    }

    public FriendsBaseInfoBean getFriendInfo(String userId) {
        return getUserBaseInfoByUserId(userId);
    }

    /** 某机构下的好友 */
    public FriendsBaseInfoBean getFriendInfo(String orgCode, String userId) {
        return getOrgFriendInfo(orgCode, userId);
    }

    public FriendsBaseInfoBean getFriendInfoByIds(String orgCode, String userId) {
        return getOrgFriendInfo(orgCode, userId);
    }

    public boolean contains(String userId) {
        return isExistUser(userId);
    }

    /** 只有 IM 好友列表写入的行（friendType "1"）算好友；发过消息的人是 "2"，机构好友是 "0"。 */
    @Override
    public boolean hasFriend(String userId) {
        // The lookup can return more than one row for the id, so every row is checked. A null
        // result, or no row of type "1", gives false.
        List<FriendsBaseInfoBean> rows = getListFriendsBaseInfoBeans(Collections.singletonList(userId));
        if (rows != null) {
            for (FriendsBaseInfoBean row : rows) {
                if ("1".equals(row.getFriendType())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void saveFriend(FriendsBaseInfoBean friend) {
        saveFriendsBaseInfo(friend);
    }

    public void saveFriends(List<FriendsBaseInfoBean> friends) {
        saveUserBaseInfos(friends);
    }

    /**
     * 退出登录时删除好友（"1"）和机构好友（"0"）的行（各账号共用 user.db），下次登录的好友同步再填回；
     * 发过消息的人（"2"）只记着是谁，留下。
     */
    public void clear() {
        // Deletes straight through the inherited db handle by table name. Rows of any other type,
        // including "2", remain.
        db.delete("firends_baseinfo_table", "friendType in (?, ?)", new String[]{"1", "0"});
    }

    /**
     * Unlike clear, removes rows through the inherited delete and delOrgFriends instead of
     * filtering on friendType.
     */
    public void clearAll() {
        delete();
        delOrgFriends();
    }
}

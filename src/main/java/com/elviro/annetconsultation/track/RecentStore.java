/*
 * Subclass of RecentDB whose three delete methods all call delRecent with the given id. A session
 * id, user id or group id is therefore each used as the session key.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.db.RecentDB;

/**
 * 当前用户的最近会话：新版调用处的名称，存取交给 {@link RecentDB}。
 */
public class RecentStore extends RecentDB {

    public RecentStore(Context context) {
        super(context);
    }

    public void deleteConversation(String sessionId) {
        delRecent(sessionId);
    }

    /** 删除与该用户的会话 */
    public void deleteByUserId(String userId) {
        delRecent(userId);
    }

    /** 删除群的会话 */
    public void deleteGroup(String groupId) {
        delRecent(groupId);
    }
}

/*
 * Caches one database wrapper per message, system-message, push-message, PC-authorize, group,
 * group-member and recent table in static fields. Each getter builds its wrapper lazily with the
 * context that getInstance stores. getInstance creates the singleton on first use and refreshes
 * that context on every call, so the manager is obtained through it before any getter runs. init
 * builds every wrapper except the PC-authorize one, which waits for its first getter call. clear
 * closes and nulls every wrapper and the singleton, so later calls open fresh ones.
 */
package com.elviro.annetconsultation.db;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;

public class SQLManager {
    private static MessageDB mMsgDB;
    private static IMSysMsgDB mSysMsgDB;
    private static IMPushMsgDB mPushMsgDB;
    private static IMPCAuthorizeMsgDB mPcAuthorizeMsgDB;
    private static Context mContext;
    private static GroupMemberDB memberDB;
    private static GroupDB mGroupDB;
    private static RecentDB mRecentDB;
    /**
     * The wrappers are static, so they outlive a replaced instance and are shared by every
     * SQLManager object until clear nulls them.
     */
    private static SQLManager instance;
    public static SQLManager getInstance() {
        if (instance == null) {
            instance = new SQLManager();
        }
        mContext = CCPApplication.getInstance();
        return instance;
    }

    public void init() {
        getGroupDB();
        getGroupMemberDB();
        getMessageDB();
        getIMSysMsgDB();
        getPushMsgDB();
        getRecentDB();
    }

    /**
     * Synchronized on this manager so two threads using the same instance cannot each construct a
     * wrapper; the other getters follow the same pattern.
     */
    public synchronized RecentDB getRecentDB() {
        if (mRecentDB == null) {
            mRecentDB = new RecentDB(mContext);
        }
        return mRecentDB;
    }

    public synchronized MessageDB getMessageDB() {
        if (mMsgDB == null) {
            mMsgDB = new MessageDB(mContext);
        }
        return mMsgDB;
    }

    public synchronized IMSysMsgDB getIMSysMsgDB() {
        if (mSysMsgDB == null) {
            mSysMsgDB = new IMSysMsgDB(mContext);
        }
        return mSysMsgDB;
    }

    public synchronized IMPushMsgDB getPushMsgDB() {
        if (mPushMsgDB == null) {
            mPushMsgDB = new IMPushMsgDB(mContext);
        }
        return mPushMsgDB;
    }

    public synchronized IMPCAuthorizeMsgDB getPcAuthorizeMsgDB() {
        if (mPcAuthorizeMsgDB == null) {
            mPcAuthorizeMsgDB = new IMPCAuthorizeMsgDB(mContext);
        }
        return mPcAuthorizeMsgDB;
    }

    public synchronized GroupMemberDB getGroupMemberDB() {
        if (memberDB == null) {
            memberDB = new GroupMemberDB(mContext);
        }
        return memberDB;
    }

    public synchronized GroupDB getGroupDB() {
        if (mGroupDB == null) {
            mGroupDB = new GroupDB(mContext);
        }
        return mGroupDB;
    }

    /**
     * Empties the message and recent tables; it reads both fields directly rather than through
     * their getters, so both wrappers must already exist, for example through init.
     */
    public void cleanMessageDB() {
        mMsgDB.delete();
        mRecentDB.delete();
    }
    public void clear() {
        instance = null;
        if (mMsgDB != null) {
            mMsgDB.close();
            mMsgDB = null;
        }
        if (mPushMsgDB != null) {
            mPushMsgDB.close();
            mPushMsgDB = null;
        }
        if (mPcAuthorizeMsgDB != null) {
            mPcAuthorizeMsgDB.close();
            mPcAuthorizeMsgDB = null;
        }
        if (mSysMsgDB != null) {
            mSysMsgDB.close();
            mSysMsgDB = null;
        }

        if (mRecentDB != null) {
            mRecentDB.close();
            mRecentDB = null;
        }
        if (memberDB != null) {
            memberDB.close();
            memberDB = null;
        }
        if (mGroupDB != null) {
            mGroupDB.close();
            mGroupDB = null;
        }
    }
}

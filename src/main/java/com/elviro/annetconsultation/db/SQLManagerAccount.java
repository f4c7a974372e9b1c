/*
 * Lazily builds and caches the user-profile, certification and friends wrappers for the account
 * database, one per manager. getInstance creates the singleton once and refreshes the shared
 * context on every call, and each getter reads that context when it constructs its wrapper. Unlike
 * SQLManager, the wrappers are instance fields.
 */
package com.elviro.annetconsultation.db;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;

public class SQLManagerAccount {
    private static SQLManagerAccount instance;
    private UserBaseInfoDB mUserBaseInfoDB;
    private UserCertificationDB mUserCertificationDB;
    private FriendsBaseInfoDB mFriendsBaseInfoDB;
    /**
     * Static and set only in getInstance, so the getters depend on the manager having been
     * obtained through it.
     */
    private static Context context;

    public static SQLManagerAccount getInstance() {
        if (instance == null) {
            instance = new SQLManagerAccount();
        }
        context = CCPApplication.getInstance();
        return instance;
    }

    /**
     * Synchronized so concurrent first calls on the singleton build only one wrapper.
     */
    public synchronized UserBaseInfoDB getUserBaseInfoDB() {
        if (mUserBaseInfoDB == null) {
            mUserBaseInfoDB = new UserBaseInfoDB(context);
        }
        return mUserBaseInfoDB;
    }

    public synchronized FriendsBaseInfoDB getFriendsBaseInfoDB() {
        if (mFriendsBaseInfoDB == null) {
            mFriendsBaseInfoDB = new FriendsBaseInfoDB(context);
        }
        return mFriendsBaseInfoDB;
    }

    public synchronized UserCertificationDB getUserCertificationDB() {
        if (mUserCertificationDB == null) {
            mUserCertificationDB = new UserCertificationDB(context);
        }
        return mUserCertificationDB;
    }


    /**
     * Closes the wrappers and drops the references. The singleton stays, and
     * each getter builds a new wrapper on its next call.
     */
    public void clear() {
        if (mUserBaseInfoDB != null) {
            mUserBaseInfoDB.close();
        }
        if (mUserCertificationDB != null) {
            mUserCertificationDB.close();
        }
        if (mFriendsBaseInfoDB != null) {
            mFriendsBaseInfoDB.close();
        }
        mUserBaseInfoDB = null;
        mUserCertificationDB = null;
        mFriendsBaseInfoDB = null;
    }
}

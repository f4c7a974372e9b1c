/*
 * Lazily opens and hands out one shared instance each of the user-info, friend and certification
 * stores, all built on the application context. Each synchronized getter creates its object once
 * and returns it until clear closes it and nulls the field. The many alias getters return those
 * same objects under other names, and getSession returns the manager itself. There is no
 * initialize here, so each store opens only on first use.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;

/**
 * 账号库（所有用户共用）中的存取对象：用户信息、好友、实名认证。按需打开，{@link #clear()} 后重新打开。
 */
public class UserInfoManager {
    /**
     * Process-wide singleton, created on the first getInstance call under the class lock.
     */
    private static UserInfoManager instance;

    private UserInfoManager2 userStore;
    private FriendCache friendCache;
    private CertificationService certificationService;

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    private Context context() {
        return CCPApplication.getInstance();
    }

    public synchronized UserInfoManager2 getUserInfoManager2() {
        if (userStore == null) {
            userStore = new UserInfoManager2(context());
        }
        return userStore;
    }

    public UserInfoManager2 getUserDb() {
        return getUserInfoManager2();
    }

    public UserInfoManager2 getUserDao() {
        return getUserInfoManager2();
    }

    public UserInfoManager2 getUserInfoDao() {
        return getUserInfoManager2();
    }

    public UserInfoManager2 getUserInfo() {
        return getUserInfoManager2();
    }

    public UserInfoManager2 getUserInfoStore() {
        return getUserInfoManager2();
    }

    public UserInfoManager2 getUserManager() {
        return getUserInfoManager2();
    }

    public UserInfoManager2 getUserStore() {
        return getUserInfoManager2();
    }

    public UserInfoManager2 getBaseInfoStore() {
        return getUserInfoManager2();
    }

    /**
     * Typed as UserInfoProvider, so callers see only getUserInfo, but the object is the same
     * UserInfoManager2.
     */
    public UserInfoProvider getUserInfoProvider() {
        return getUserInfoManager2();
    }

    public synchronized FriendCache getFriendCache() {
        if (friendCache == null) {
            friendCache = new FriendCache(context());
        }
        return friendCache;
    }

    public FriendCache getFriendsCache() {
        return getFriendCache();
    }

    public FriendCache getFriendStore() {
        return getFriendCache();
    }

    /**
     * The same FriendCache, seen only through hasFriend.
     */
    public FriendManager getFriendManager() {
        return getFriendCache();
    }

    public FriendCache getCacheDao() {
        return getFriendCache();
    }

    public synchronized CertificationService getCertificationService() {
        if (certificationService == null) {
            certificationService = new CertificationService(context());
        }
        return certificationService;
    }

    public CertificationService getCertificationStore() {
        return getCertificationService();
    }

    /**
     * Returns this, so calls chained after getSession reach the same getters and stores.
     */
    public UserInfoManager getSession() {
        return this;
    }

    /**
     * 关闭已打开的存取对象；下次取用时重新打开。
     */
    public synchronized void clear() {
        // Closes each open store and then nulls its field; fields that are already null are
        // skipped. AppManager's stores are not touched.
        if (userStore != null) {
            userStore.close();
            userStore = null;
        }
        if (friendCache != null) {
            friendCache.close();
            friendCache = null;
        }
        if (certificationService != null) {
            certificationService.close();
            certificationService = null;
        }
    }
}

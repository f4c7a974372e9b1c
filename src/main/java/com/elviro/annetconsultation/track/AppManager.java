/*
 * Lazily opens and hands out one shared instance each of the per-user storage objects, all built
 * on the application context from CCPApplication. Each synchronized getter creates its object on
 * first call and returns that same object until clearAll closes it and nulls the field, so the
 * next call opens a new one. initialize only touches every getter, and the alias getters return
 * the same objects under other names. Call clearAll before another user signs in, so that no store
 * from the previous user stays open.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.db.IMSysMsgDB;

/**
 * 当前用户本人消息库（按用户ID分库）中的存取对象：消息、最近会话、群组、推送、授权请求、系统通知。
 * 按需打开；换账号或退出时 {@link #clearAll()} 关闭，下次取用时按新的用户ID重新打开。
 */
public class AppManager {
    /**
     * Process-wide singleton, created on the first getInstance call under the class lock.
     */
    private static AppManager instance;

    private MessageStore messageStore;
    private RecentStore recentStore;
    private DataStore groupStore;
    private PushManager pushManager;
    private AuthorizePushManager authorizePushManager;
    private IMSysMsgDB sysMsgStore;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Uses the application context rather than a caller's context, so no store keeps an activity
     * alive.
     */
    private Context context() {
        return CCPApplication.getInstance();
    }

    /** 登录后先打开各存取对象 */
    public void initialize() {
        // Each getter opens its store only if it is not open yet, so calling initialize a second
        // time opens nothing new.
        getMessageStore();
        getRecentStore();
        getGroupStore();
        getPushManager();
        getAuthorizePushManager();
        getSysMsgDao();
    }

    public synchronized MessageStore getMessageStore() {
        if (messageStore == null) {
            messageStore = new MessageStore(context());
        }
        return messageStore;
    }

    public MessageStore getMessageManager() {
        return getMessageStore();
    }

    public MessageStore getSessionManager() {
        return getMessageStore();
    }

    /**
     * This is a ContactStore view of the same MessageStore; its deleteContact clears that user's
     * messages.
     */
    public ContactStore getContactStore() {
        return getMessageStore();
    }

    public ContactStore getContactDao() {
        return getMessageStore();
    }

    public synchronized RecentStore getRecentStore() {
        if (recentStore == null) {
            recentStore = new RecentStore(context());
        }
        return recentStore;
    }

    public RecentStore getConversationStore() {
        return getRecentStore();
    }

    /**
     * Returns the same RecentStore as getRecentStore and getConversationStore.
     */
    public RecentStore getMedicalRecordDao() {
        return getRecentStore();
    }

    public synchronized DataStore getGroupStore() {
        if (groupStore == null) {
            groupStore = new DataStore(context());
        }
        return groupStore;
    }

    public DataStore getDataStore() {
        return getGroupStore();
    }

    public synchronized PushManager getPushManager() {
        if (pushManager == null) {
            pushManager = new PushManager(context());
        }
        return pushManager;
    }

    public synchronized AuthorizePushManager getAuthorizePushManager() {
        if (authorizePushManager == null) {
            authorizePushManager = new AuthorizePushManager(context());
        }
        return authorizePushManager;
    }

    public synchronized IMSysMsgDB getSysMsgDao() {
        if (sysMsgStore == null) {
            sysMsgStore = new IMSysMsgDB(context());
        }
        return sysMsgStore;
    }

    /**
     * 关闭已打开的存取对象。
     */
    public synchronized void clearAll() {
        // Each store is closed before its field is cleared, so a later getter opens a fresh object
        // instead of returning a closed one. Fields that are already null are skipped, so a second
        // clearAll does nothing.
        if (messageStore != null) {
            messageStore.close();
            messageStore = null;
        }
        if (recentStore != null) {
            recentStore.close();
            recentStore = null;
        }
        if (groupStore != null) {
            groupStore.close();
            groupStore = null;
        }
        if (pushManager != null) {
            pushManager.close();
            pushManager = null;
        }
        if (authorizePushManager != null) {
            authorizePushManager.close();
            authorizePushManager = null;
        }
        if (sysMsgStore != null) {
            sysMsgStore.close();
            sysMsgStore = null;
        }
    }

    /**
     * This method and logout only close the stores. They change no activities and no session state
     * here.
     */
    public void clearActivities() {
        clearAll();
    }

    public void logout() {
        clearAll();
    }
}

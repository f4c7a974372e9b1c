/*
 * Subclass of UserBaseInfoDB whose many lookup and save names forward to getUserBaseInfoByUserId,
 * saveUserBaseInfo and related inherited methods. It implements UserInfoProvider through
 * getUserInfo. Only isInExcludeList has logic of its own: it compares an id with the signed-in
 * user's id from UserSession.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.request.UserSession;

import java.util.List;

/**
 * 本地保存的用户信息（本人和聊过天的人）：新版调用处的名称，存取交给 {@link UserBaseInfoDB}。
 */
public class UserInfoManager2 extends UserBaseInfoDB implements UserInfoProvider {

    public UserInfoManager2(Context context) {
        super(context);
    }

    public UserBaseInfoBean getUser(String userId) {
        return getUserBaseInfoByUserId(userId);
    }

    @Override
    public UserBaseInfoBean getUserInfo(String userId) {
        return getUserBaseInfoByUserId(userId);
    }

    public UserBaseInfoBean findByUserId(String userId) {
        return getUserBaseInfoByUserId(userId);
    }

    public List<UserBaseInfoBean> getAllUsers() {
        return getAllUserBaseInfoBeans();
    }

    public void saveUser(UserBaseInfoBean bean) {
        saveUserBaseInfo(bean);
    }

    public void saveUserInfo(UserBaseInfoBean bean) {
        saveUserBaseInfo(bean);
    }

    public void setUserInfo(UserBaseInfoBean bean) {
        saveUserBaseInfo(bean);
    }

    public void saveBaseInfo(UserBaseInfoBean bean) {
        saveUserBaseInfo(bean);
    }

    /**
     * Saves through the same call as the other setters, so whether it inserts or replaces depends
     * on saveUserBaseInfo.
     */
    public void update(UserBaseInfoBean bean) {
        saveUserBaseInfo(bean);
    }

    public void saveUsers(List<UserBaseInfoBean> beans) {
        saveUserBaseInfos(beans);
    }

    public void deleteUser(String userId) {
        deleteUserById(userId);
    }

    /**
     * Removes rows through the inherited delete; it does not close the store.
     */
    public void clear() {
        delete();
    }

    /**
     * 不向服务器查询资料的用户：本人的资料在登录时已保存。
     */
    public boolean isInExcludeList(String userId) {
        // A null id returns false without reading the session. Otherwise only the signed-in user's
        // own id matches: with session id "u1", "u1" gives true and "u2" gives false.
        return userId != null && userId.equals(UserSession.getUserId());
    }

    public UserBaseInfoBean getUserBaseInfo(String userId) {
        return getUserBaseInfoByUserId(userId);
    }
}

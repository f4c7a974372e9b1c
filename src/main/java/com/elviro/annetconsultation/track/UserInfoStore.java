/*
 * UserInfoManager2 implements this through UserInfoProvider.
 */
package com.elviro.annetconsultation.track;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;

/**
 * 按用户ID读取本地保存的用户信息。
 */
public interface UserInfoStore {

    UserBaseInfoBean getUserInfo(String userId);
}

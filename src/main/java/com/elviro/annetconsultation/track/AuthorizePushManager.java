/*
 * Subclass of IMPCAuthorizeMsgDB that adds shorter names for saving authorization requests,
 * listing them by type and marking one read. Each method forwards unchanged to the inherited
 * method.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.db.IMPCAuthorizeMsgDB;

import java.util.List;

/**
 * 当前用户收到的电脑端授权请求：新版调用处的名称，存取交给 {@link IMPCAuthorizeMsgDB}。
 */
public class AuthorizePushManager extends IMPCAuthorizeMsgDB {

    public AuthorizePushManager(Context context) {
        super(context);
    }

    public void save(PCAuthorizeBean bean) {
        saveAuthorizeMsg(bean);
    }

    public List<PCAuthorizeBean> getPushList(int type) {
        return getAuthorizeMsgs(type);
    }

    /** 授权请求标为已读 */
    public void confirmPush(String pushGuid) {
        updateMsgIsRead(pushGuid);
    }
}

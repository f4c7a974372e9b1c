/*
 * Subclass of IMPushMsgDB with shorter names that forward to inherited methods for checking,
 * saving, listing and marking pushes read.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.db.IMPushMsgDB;

import java.util.List;

/**
 * 当前用户收到的推送（危急值等）：新版调用处的名称，存取交给 {@link IMPushMsgDB}。
 */
public class PushManager extends IMPushMsgDB {

    public PushManager(Context context) {
        super(context);
    }

    public boolean contains(PushBaseBean bean) {
        return isPushExist(bean);
    }

    public void saveAll(List<PushBaseBean> beans) {
        savePushMsgs(beans);
    }

    public List<PushBaseBean> getPushList(int pushType) {
        return getPushMsgs(pushType);
    }

    /** 某患者某类推送标为已读 */
    public void markAsRead(String patientSno, String pushType) {
        // Here pushType is a String, while getPushList takes an int; each is passed on unchanged.
        updateIsReadBySno(patientSno, pushType);
    }
}

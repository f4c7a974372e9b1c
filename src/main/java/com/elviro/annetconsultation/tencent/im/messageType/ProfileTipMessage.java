/*
 * Wraps a profile tip message with a fixed summary string and an empty save.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMMessage;

/**
 * 类名：ProfileTipMessage
 * 类描述：资料提示类型消息
 * 类备注：
 */
public class ProfileTipMessage extends MessageIMItem {

    public ProfileTipMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getSummary() {
        return "个人简介提示消息";
    }

    @Override
    public void save() {

    }
}

/*
 * Wraps a group tip message with a fixed summary text; save is a no-op.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMMessage;

/**
 * 类名：GroupTipMessage
 * 类描述：群提示消息
 * 类备注：
 */
public class GroupTipMessage extends MessageIMItem {
    public GroupTipMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getSummary() {
        return "群通知消息";
    }

    @Override
    public void save() {

    }
}

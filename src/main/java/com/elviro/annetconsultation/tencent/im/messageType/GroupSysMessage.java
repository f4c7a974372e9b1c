/*
 * Wraps a group system message with a fixed summary and no save behaviour.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMMessage;

/**
 * 类名：GroupSysMessage
 * 类描述：群组系统消息
 * 类备注：
 */
public class GroupSysMessage extends MessageIMItem {
    public GroupSysMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getSummary() {
        return "群组系统消息";
    }

    @Override
    public void save() {

    }
}

/*
 * Wraps a location message with a fixed summary; saving does nothing.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMMessage;

/**
 * 类名：LocalMessage
 * 类描述：位置类型消息
 * 类备注：
 */
public class LocalMessage extends MessageIMItem {
    public LocalMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getSummary() {
        return "位置消息";
    }

    @Override
    public void save() {

    }
}

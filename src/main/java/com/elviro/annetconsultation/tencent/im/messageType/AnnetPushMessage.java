/*
 * Wraps a custom message using CustomMessage's element parsing, but reports a fixed summary and
 * saves nothing.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMMessage;

/**
 * 类名：AnnetPushMessage
 * 类描述：推送数据处理
 * 类备注：
 */
public class AnnetPushMessage extends CustomMessage {
    public AnnetPushMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "PC推送消息";
    }

    @Override
    public void save() {
    }
}

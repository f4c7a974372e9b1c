/*
 * Wraps a received file message with a fixed file summary; save does nothing.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMMessage;

/**
 * 类名：FileMessage
 * 类描述：文件类型消息
 * 类备注：
 */
public class FileMessage extends MessageIMItem {
    public FileMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getSummary() {
        return "文件消息";
    }

    @Override
    public void save() {
    }
}

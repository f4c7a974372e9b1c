/*
 * Wraps a file message, storing it unchanged and reporting a fixed literal as its type name.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.tencent.imsdk.TIMMessage;

public class FileMessage extends BaseMessage2 {


    public FileMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getTypeName() {
        return "文件消息";
    }
}

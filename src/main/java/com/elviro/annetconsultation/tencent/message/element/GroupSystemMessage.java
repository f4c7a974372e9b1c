/*
 * Wraps a group system message, storing it unchanged and reporting a fixed literal as its type
 * name.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.tencent.imsdk.TIMMessage;

public class GroupSystemMessage extends BaseMessage2 {

    public GroupSystemMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getTypeName() {
        return "群组系统消息";
    }
}

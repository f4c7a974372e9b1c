/*
 * Wraps a group tips message, storing it unchanged and reporting a fixed literal as its type name.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.tencent.imsdk.TIMMessage;

public class GroupTipsMessage extends BaseMessage2 {

    public GroupTipsMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getTypeName() {
        return "群通知消息";
    }
}

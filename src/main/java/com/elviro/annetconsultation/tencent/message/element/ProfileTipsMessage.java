/*
 * Wraps a profile tips message, storing it unchanged and reporting a fixed literal as its type
 * name.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.tencent.imsdk.TIMMessage;

public class ProfileTipsMessage extends BaseMessage2 {

    public ProfileTipsMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getTypeName() {
        return "个人简介提示消息";
    }
}

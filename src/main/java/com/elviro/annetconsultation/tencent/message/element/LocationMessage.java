/*
 * Wraps a location message, storing it unchanged and reporting a fixed literal as its type name.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.tencent.imsdk.TIMMessage;

public class LocationMessage extends BaseMessage2 {

    public LocationMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getTypeName() {
        return "位置消息";
    }
}

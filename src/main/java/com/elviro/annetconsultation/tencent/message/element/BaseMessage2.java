/*
 * Wraps an IM SDK message; subclasses supply a type label, and isSelf delegates to the message.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.tencent.imsdk.TIMMessage;

public abstract class BaseMessage2 {

    TIMMessage mMessage;

    public boolean isSelf() {
        return mMessage.isSelf();
    }

   public abstract String getTypeName();
}

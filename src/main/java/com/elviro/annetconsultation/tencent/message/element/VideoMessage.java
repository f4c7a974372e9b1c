/*
 * Wraps a video message, storing it unchanged and reporting a fixed literal as its type name.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.tencent.imsdk.TIMMessage;

public class VideoMessage extends BaseMessage2 {

    public VideoMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getTypeName() {
        return "小视频";
    }
}

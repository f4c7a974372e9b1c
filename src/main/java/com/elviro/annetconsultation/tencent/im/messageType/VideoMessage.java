/*
 * Wraps a video message: its summary is a fixed label and save does nothing.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMMessage;

/**
 * 类名：VideoMessage
 * 类描述：视频类型消息
 */
public class VideoMessage extends MessageIMItem {

    public VideoMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getSummary() {
        return "视频消息";
    }

    @Override
    public void save() {
    }
}

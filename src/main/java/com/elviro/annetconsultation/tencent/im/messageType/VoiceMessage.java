/*
 * Wraps a voice message: its summary is a fixed label and save does nothing.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMMessage;

/**
 * 类名：VoiceMessage
 * 类描述：语音类型消息
 */
public class VoiceMessage extends MessageIMItem {

    public VoiceMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getSummary() {
        return "语音消息";
    }

    @Override
    public void save() {
    }
}

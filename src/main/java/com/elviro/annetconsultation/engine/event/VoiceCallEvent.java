/*
 * Holds one payload object for a voice call, fixed in the constructor and read back through
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：语音电话
 */
public class VoiceCallEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public VoiceCallEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

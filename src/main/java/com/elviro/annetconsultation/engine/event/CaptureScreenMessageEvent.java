/*
 * Wraps one screen capture payload object, fixed when constructed and returned unchanged by
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：截屏信息载体
 */
public class CaptureScreenMessageEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public CaptureScreenMessageEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

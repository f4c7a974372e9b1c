/*
 * Holds one payload object for sharing a consultation record, set once and returned by
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：分享会诊记录
 */
public class ShareRecordEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public ShareRecordEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

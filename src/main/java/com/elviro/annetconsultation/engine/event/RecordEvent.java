/*
 * Carries one consultation record payload object, set once in the constructor; getMsgEvent returns
 * it.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：会诊记录
 */
public class RecordEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public RecordEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

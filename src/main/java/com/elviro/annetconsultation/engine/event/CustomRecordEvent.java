/*
 * Holds one payload object for a custom record, set once at construction; getMsgEvent returns it.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：自定义记录
 */
public class CustomRecordEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public CustomRecordEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

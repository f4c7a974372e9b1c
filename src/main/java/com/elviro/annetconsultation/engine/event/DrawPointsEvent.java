/*
 * Wraps one payload object about drawing board changes, set once and read back through
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：画板改变
 */
public class DrawPointsEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public DrawPointsEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

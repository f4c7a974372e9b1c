/*
 * Carries one payload object for shared screen control, set once and read back through
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：协同驾驶
 */
public class SameScreenEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public SameScreenEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

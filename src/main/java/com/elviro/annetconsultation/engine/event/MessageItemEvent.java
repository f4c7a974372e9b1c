/*
 * Holds one payload object for a message item, set in the constructor and read back through
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：EventBus
 */
public class MessageItemEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public MessageItemEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

/*
 * Holds one payload object that signals a refresh, fixed at construction and returned by
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：刷新
 */
public class RefreshEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public RefreshEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

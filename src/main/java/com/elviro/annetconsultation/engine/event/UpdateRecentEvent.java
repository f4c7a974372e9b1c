/*
 * Holds one payload object that triggers a recent contacts refresh, fixed at construction and read
 * via getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：最近联系人刷新
 */
public class UpdateRecentEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public UpdateRecentEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

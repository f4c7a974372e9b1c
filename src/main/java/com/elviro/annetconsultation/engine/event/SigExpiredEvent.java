/*
 * Carries one payload object reporting expired signature information, fixed at construction and
 * read via getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：加密信息已过期
 */
public class SigExpiredEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public SigExpiredEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

/*
 * General message carrier holding one payload object, fixed at construction and returned by
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：Eventbus的消息载体
 */
public class MessageEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public MessageEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

/*
 * Package-private holder of one final payload object; subclasses in this package forward it
 * through the package-private constructor.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：Eventbus的消息基类
 */
class BaseEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    BaseEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

/*
 * Carries one payload object used to dismiss a popup window, fixed at construction and returned by
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：关闭pop
 */
public class DismissPopupWindowEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public DismissPopupWindowEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

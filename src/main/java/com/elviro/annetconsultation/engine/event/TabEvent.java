/*
 * Carries one payload object for refreshing the main bottom tab bar, fixed once and read via
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：MainActivity底部tab栏刷新消息
 */
public class TabEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public TabEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

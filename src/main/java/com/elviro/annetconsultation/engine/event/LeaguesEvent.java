/*
 * Carries one payload object for refreshing the shared consulting room tab, set once and read via
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：公用会诊室 MainActivity底部tab栏刷新消息
 */
public class LeaguesEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public LeaguesEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

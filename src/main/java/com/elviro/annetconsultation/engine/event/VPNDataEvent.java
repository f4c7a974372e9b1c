/*
 * Wraps one VPN data payload object, set once at construction and returned unchanged by
 * getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：VPN数据自定义消息载体
 */
public class VPNDataEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public VPNDataEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

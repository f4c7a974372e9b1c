/*
 * Holds one payload object, fixed at construction, for battery level changes; getMsgEvent returns
 * it.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：实时监听电量变化
 */
public class BatteryEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public BatteryEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

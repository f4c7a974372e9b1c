/*
 * Wraps one payload object about a hospital selection, fixed at construction; getMsgEvent returns
 * it unchanged.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：选择医院事件
 */
public class SelectHospitalEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public SelectHospitalEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

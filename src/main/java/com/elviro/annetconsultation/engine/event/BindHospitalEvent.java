/*
 * Carries one payload object about binding a hospital, set once in the constructor and read
 * through getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：绑定医院事件
 */
public class BindHospitalEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public BindHospitalEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

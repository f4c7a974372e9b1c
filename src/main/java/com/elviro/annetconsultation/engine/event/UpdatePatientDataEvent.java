/*
 * Carries one payload object for updating patient information, set once in the constructor and
 * returned by getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 描述：更新患者信息
 */
public class UpdatePatientDataEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public UpdatePatientDataEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

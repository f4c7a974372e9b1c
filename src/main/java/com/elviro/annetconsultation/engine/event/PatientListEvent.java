/*
 * Holds one patient list payload object, fixed at construction and returned by getMsgEvent.
 */
package com.elviro.annetconsultation.engine.event;

public class PatientListEvent {
    private final Object msgEvent;

    public Object getMsgEvent() {
        return msgEvent;
    }

    public PatientListEvent(Object msgEvent) {
        this.msgEvent = msgEvent;
    }
}

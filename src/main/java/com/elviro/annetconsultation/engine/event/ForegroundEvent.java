/*
 * Immutable carrier for one object of any type, read back unchanged by getValue.
 */
package com.elviro.annetconsultation.engine.event;

public class ForegroundEvent {
    private final Object value;

    public ForegroundEvent(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

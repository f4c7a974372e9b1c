package com.elviro.annetconsultation.engine.event;

/**
 * Carries one value, fixed at construction.
 */
public class ValueEvent {
    private final Object value;

    public ValueEvent(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
